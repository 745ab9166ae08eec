/*
 * Coordinates vertical scrolling between this NestedScrollView, a RecyclerView passed to
 * setRecyclerView, and a parent that can refresh. While the list shows its first item, nested
 * pre-scroll moves this view by up to fixedHeaderHeight before the list moves. Once the list has
 * scrolled past its first item, this view stops scrolling and turns releases into flings of the
 * list. The refreshEnabled flag is set by touch direction and by nested scroll start and stop, and
 * it decides whether canScrollVertically(-1) reports the top as reached. Without a list, the
 * touch, fling and scroll-check overrides defer to NestedScrollView, and nested scrolls are
 * refused.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.abs

/**
 * 统计页面使用的NestedScrollView，内嵌RecyclerView时协调两者的滑动
 */
class StatisticsNestedScrollView : NestedScrollView, NestedScrollingParent {

    /**
     * Limits how far onNestedPreScroll scrolls this view before the list takes the rest;
     * setFixedHeaderInfo keeps it at zero or above.
     */
    private var fixedHeaderHeight = 0 // 固定在顶部的头部的真实高度
    /**
     * Assigned only through setRecyclerView; every list-aware branch checks it for null first.
     */
    private var recyclerView: RecyclerView? = null // 内嵌的RecyclerView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // 初始化fling速度的阈值
        val configuration = android.view.ViewConfiguration.get(context)
        // These vals have no initializers, so the constructor body must assign them; both are in
        // pixels per second and scaled for density.
        this.minFlingVelocity = configuration.scaledMinimumFlingVelocity
        this.maxFlingVelocity = configuration.scaledMaximumFlingVelocity
    }

    /**
     * Shared by dispatchTouchEvent and onTouchEvent; both reset it on ACTION_DOWN, and
     * onTouchEvent compares against it to get the finger's direction.
     */
    private var lastTouchY = 0f // 当前的touch事件点
    /**
     * Written in dispatchTouchEvent before super dispatch, so onTouchEvent reads the value for the
     * same event.
     */
    private var touchInRecyclerView = false // touch事件是否点在了recyclerView
    /**
     * Obtained on ACTION_DOWN in dispatchTouchEvent; it is recycled on lift only in the branch
     * where the list has left its first item.
     */
    private var velocityTracker: VelocityTracker? = null // 计算速度用的相关类
    private val minFlingVelocity: Int // 最小fling速度
    private val maxFlingVelocity: Int // 最大fling速度
    /**
     * downX and downY are read only by onInterceptTouchEvent to measure the drag since
     * ACTION_DOWN.
     */
    private var downX: Float = 0f // 初始touch点x
    private var downY: Float = 0f // 初始touch点y

    private val parentHelper = NestedScrollingParentHelper(this)
    /**
     * When false, canScrollVertically(-1) reports room above even at the top; touch moves, lifts,
     * nested scroll start and stop, and setRefreshEnabled all write it.
     */
    private var refreshEnabled = true // 是否允许刷新

    /**
     * 修改后需要invalidate，否则不会立即生效
     */
    var useCompletelyVisible = true // 是否使用完整的可视化
        set(value) {
            // When true, the edge checks count only fully shown items, so a partly clipped first
            // or last item reads as not visible.
            field = value
            recyclerView?.invalidate()
        }

    /**
     * Takes vertical drags past the touch slop that start outside the RecyclerView while this view
     * can still scroll down. Everything else goes to super.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercepted = false
        // Uses raw screen coordinates, so this view's scroll offset does not affect the result.
        val inTheRecyclerView = recyclerView?.let { isTouchInside(ev, it) } ?: false

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = ev.x - downX
                val deltaY = ev.y - downY
                val absDeltaX = abs(deltaX)
                val absDeltaY = abs(deltaY)
                // Example: with a touch slop of 24 px, a move of 5 px across and 30 px down
                // outside the list is taken here if canScrollVertically(1), which consults the
                // list, allows it.
                if (!inTheRecyclerView && absDeltaY > absDeltaX && absDeltaY > ViewConfiguration.get(context).scaledTouchSlop) {
                    val scrollView = this
                    if (scrollView.canScrollVertically(1)) {
                        intercepted = true
                    }
                }
            }
            else -> {}
        }
        // 根据上面的判断决定是否在 NestedScrollView 中拦截
        if (intercepted) {
            return true
        }

        // Taps, horizontal drags, drags inside the list and moves within the slop fall back to
        // NestedScrollView's own interception.
        return super.onInterceptTouchEvent(ev)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        recyclerView?.let {
            // While the list has left its first item, this view reports that it cannot scroll
            // either way, so scrolling stays with the list.
            if (!isFirstItemVisible(it)) {
                return false
            }

            if (direction == -1) { // 查看是否允许向上滑动
                val vScroll = scrollY // 等于0的话表示滑动到了顶部
                val isTopVisible = vScroll == 0
                val hasTop = isFirstItemVisible(it) // 查看头部数据是否可见
                // At scrollY 0 with refresh allowed, upward scrolling is reported as blocked, so a
                // parent that checks canScrollVertically(-1), as SwipeRefreshLayout does, can
                // start a pull; hasTop is always true here after the earlier check.
                return !refreshEnabled || !isTopVisible || !hasTop
            }
        }

        // Downward checks, and all checks with no list set, use NestedScrollView's answer.
        return super.canScrollVertically(direction)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        recyclerView?.let {
            touchInRecyclerView = isTouchInside(ev, it)

            val isTopVisible = isFirstItemVisible(it)
            val isBottomVisible = isLastItemVisible(it)

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchY = ev.y
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain()
                    }
                    velocityTracker?.addMovement(ev)

                    // Only when the list shows its first but not its last item and this view is
                    // unscrolled does it ask, through the RecyclerView, that interception be
                    // disallowed.
                    if (isTopVisible && !isBottomVisible) {
                        if (scrollY == 0) {
                            it.requestDisallowInterceptTouchEvent(true) // 在SrcollView中不拦截
                        }
                    }
                }
                // Each move repeats the check, since the list edges and scrollY can change during
                // a gesture.
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(ev)

                    if (isTopVisible && !isBottomVisible) {
                        if (scrollY == 0) {
                            it.requestDisallowInterceptTouchEvent(true) // 在SrcollView中不拦截
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Lifting or cancelling always clears the request, so the next gesture starts
                    // with interception allowed.
                    it.requestDisallowInterceptTouchEvent(false) // 在SrcollView中拦截
                    performClick()
                }
            }
        }

        // Each event then goes through normal dispatch, whether or not a list is set.
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        recyclerView?.let {
            val isTopVisible = isFirstItemVisible(it)

            // Past the first item, this view takes the whole gesture without scrolling itself and
            // turns a release into a fling of the list.
            if (!isTopVisible) {
                velocityTracker?.addMovement(ev)

                val isBottomVisible = isLastItemVisible(it)
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouchY = ev.y
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // dy is positive when the finger ends above where it went down; with the
                        // last item already showing there is nothing further below, so no fling
                        // starts.
                        val dy = lastTouchY - ev.y
                        if (isBottomVisible && dy >= 0) { // 已经滑到最底部了
                            velocityTracker?.clear()
                            velocityTracker?.recycle()
                            velocityTracker = null
                        } else {
                            // Velocity is in pixels per second, capped at maxFlingVelocity, and is
                            // negated because an upward finger gives a negative yVelocity;
                            // example: yVelocity -3000 with minFlingVelocity 150 flings the list
                            // with 3000.
                            velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val velocityY = velocityTracker?.yVelocity?.toInt() ?: 0
                            if (abs(velocityY) > minFlingVelocity) {
                                it.fling(0, -velocityY)
                            }
                            // Released on every lift in this branch; dispatchTouchEvent obtains a
                            // new tracker on the next ACTION_DOWN.
                            velocityTracker?.clear()
                            velocityTracker?.recycle()
                            velocityTracker = null
                        }
                    }
                }
                // Returning here skips NestedScrollView's handling, so scrollY stays fixed while
                // the list is scrolled.
                return true
            }

            // With the list at its first item, touches inside it keep the default handling.
            if (touchInRecyclerView) {
                return super.onTouchEvent(ev)
            } else {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouchY = ev.y
                        // 已经向下滚动过或不允许刷新时，禁止父View拦截
                        if (scrollY > 0 || !refreshEnabled) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Example: lastTouchY 400 and a move to 412 give dy -12, so refreshEnabled
                        // becomes true; a further move to 405 gives dy 7 and false, since
                        // lastTouchY advances on every move.
                        val dy = lastTouchY - ev.y
                        lastTouchY = ev.y
                        // 手指向下滑动时才允许刷新
                        refreshEnabled = dy < 0
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Lifting lets the parent intercept again and restores refresh for the
                        // next gesture.
                        parent.requestDisallowInterceptTouchEvent(false)
                        refreshEnabled = true
                        performClick()
                    }
                }
            }
        }

        // The outside-list branch also ends here, so NestedScrollView still scrolls this view for
        // those touches.
        return super.onTouchEvent(ev)
    }

    /**
     * Reports the axes parentHelper recorded in onNestedScrollAccepted.
     */
    override fun getNestedScrollAxes(): Int {
        return parentHelper.nestedScrollAxes
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        recyclerView?.let {
            // 竖直滑动方向策略
            if ((nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL) == 0 || target != it) {
                // Horizontal scrolls and scrolls from any view other than the registered list are
                // refused.
                return false
            }

            // 首尾Item都可见时不接管嵌套滑动
            return if (isFirstItemVisible(it) && isLastItemVisible(it)) false else true
        }

        // No nested scroll is accepted until a list has been set.
        return false
    }

    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes, type)
        // Refresh stays off until onStopNestedScroll, so canScrollVertically(-1) reports room
        // above for the whole nested scroll.
        refreshEnabled = false
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        // Restored when each nested scroll stops, for either scroll type.
        refreshEnabled = true
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // super runs first; any y value it writes into consumed is overwritten below, so only this
        // view's header scroll is reported.
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        if (target is RecyclerView) {
            val canScrollDown = dy > 0
            val currScrollY = scrollY
            val firstChildFullVisible = isFirstItemVisible(target)
            // 在子View滑动前先消耗dy
            consumed[1] = 0 // y方向置为0
            // Header pre-scroll applies only while the list shows its first item and not its last;
            // upward moves, and downward moves once scrollY reaches fixedHeaderHeight, pass
            // untouched to the list.
            if (firstChildFullVisible && !isLastItemVisible(target)) {
                if (currScrollY < fixedHeaderHeight && canScrollDown) { // 我们需要做的是消耗父View的距离
                    val remainHeight = fixedHeaderHeight - currScrollY
                    // Example: fixedHeaderHeight 300, scrollY 250 and dy 80 give remainHeight 50;
                    // this view scrolls 50, reports 50 consumed, and the list scrolls the
                    // remaining 30.
                    val scrollDelta = minOf(dy, remainHeight)
                    if (scrollDelta > 0) {
                        scrollBy(0, scrollDelta) // 父View滑动
                        consumed[1] = scrollDelta
                    }
                }
            }
        }
    }

    companion object {
        /**
         * 判定是否是点击在了特定的view上，而不是其它地方
         * @param event MotionEvent
         * @param parentView 目标 view
         * @return 坐标是否在该页面上
         */
        fun isTouchInside(event: MotionEvent, parentView: RecyclerView): Boolean {
            val location = IntArray(2)
            parentView.getLocationOnScreen(location)
            val x = event.rawX
            val y = event.rawY
            val left = location[0]
            val top = location[1]
            // Edges count as inside; example: a list at screen position (0, 400) sized 1080 by
            // 1200 covers x 0 to 1080 and y 400 to 1600.
            val right = left + parentView.width
            val bottom = top + parentView.height
            return (x >= left && x <= right) && (y >= top && y <= bottom)
        }
    }

    /**
     * 是否滑动到最底部(最后item是否可见)
     */
    fun isLastItemVisible(recyclerView: RecyclerView): Boolean {
        val innerLayoutManager = recyclerView.layoutManager
        // 抓取最后一个Item的Position
        if (innerLayoutManager == null) return true
        // A missing layout manager or adapter, zero items, or a layout manager of another type all
        // count as the bottom being reached.
        val itemCount = recyclerView.adapter?.itemCount ?: return true
        if (itemCount == 0) return true

        if (innerLayoutManager is StaggeredGridLayoutManager) {
            val layoutManager = innerLayoutManager
            var into: IntArray?
            val spanCount = layoutManager.spanCount
            // One slot per span; each gets that span's last visible position, or -1 when the span
            // has none.
            into = IntArray(spanCount)
            if (useCompletelyVisible) {
                layoutManager.findLastCompletelyVisibleItemPositions(into)
            } else {
                layoutManager.findLastVisibleItemPositions(into)
            }

            var pos: Int
            // With zero spans the result is -1, which never equals itemCount - 1 because itemCount
            // is at least 1 here.
            if (spanCount == 0) {
                pos = -1
                return pos == itemCount - 1
            }

            pos = into[0]

            // The largest position across spans decides; example: spans [17, 19, 18] with 20 items
            // give 19, so the bottom counts as visible.
            for (i in 1 until spanCount) {
                if (pos < into[i]) {
                    pos = into[i]
                }
            }

            return pos == itemCount - 1
        } else if (innerLayoutManager is GridLayoutManager) {
            var pos: Int

            // GridLayoutManager extends LinearLayoutManager, so both branches answer the same way;
            // a -1 from the finder reads as not visible.
            pos = if (useCompletelyVisible) {
                innerLayoutManager.findLastCompletelyVisibleItemPosition()
            } else {
                innerLayoutManager.findLastVisibleItemPosition()
            }

            return pos == itemCount - 1
        } else if (innerLayoutManager is LinearLayoutManager) {
            var pos: Int

            pos = if (useCompletelyVisible) {
                innerLayoutManager.findLastCompletelyVisibleItemPosition()
            } else {
                innerLayoutManager.findLastVisibleItemPosition()
            }

            return pos == itemCount - 1
        }

        return true
    }

    /**
     * 是否滑动到最顶部(头item是否可见)
     */
    fun isFirstItemVisible(recyclerView: RecyclerView): Boolean {
        val innerLayoutManager = recyclerView.layoutManager
        // 抓取第一个Item的Position
        if (innerLayoutManager == null) return true
        // Same fallbacks as isLastItemVisible: any missing piece counts as the top being visible.
        val itemCount = recyclerView.adapter?.itemCount ?: return true
        if (itemCount == 0) return true

        if (innerLayoutManager is StaggeredGridLayoutManager) {
            val layoutManager = innerLayoutManager
            var into: IntArray?
            val spanCount = layoutManager.spanCount
            into = IntArray(spanCount)
            if (useCompletelyVisible) {
                layoutManager.findFirstCompletelyVisibleItemPositions(into)
            } else {
                layoutManager.findFirstVisibleItemPositions(into)
            }
            var pos: Int
            if (spanCount == 0) {
                pos = -1
                return pos == 0
            }
            pos = into[0]
            // The smallest position across spans must be 0; example: spans [0, 2] give true, spans
            // [1, 2] give false.
            for (i in 1 until spanCount) {
                if (pos > into[i]) {
                    pos = into[i]
                }
            }
            return pos == 0
        } else if (innerLayoutManager is GridLayoutManager) {
            var pos: Int
            pos = if (useCompletelyVisible) {
                innerLayoutManager.findFirstCompletelyVisibleItemPosition()
            } else {
                innerLayoutManager.findFirstVisibleItemPosition()
            }
            return pos == 0
        } else if (innerLayoutManager is LinearLayoutManager) {
            var pos: Int
            pos = if (useCompletelyVisible) {
                innerLayoutManager.findFirstCompletelyVisibleItemPosition()
            } else {
                innerLayoutManager.findFirstVisibleItemPosition()
            }
            return pos == 0
        }

        return true
    }

    override fun fling(velocityY: Int) {
        recyclerView?.let {
            // While this view is partly scrolled and the list shows its first but not its last
            // item, the fling goes to the list with the velocity unchanged.
            if (scrollY > 0 && isFirstItemVisible(it) && !isLastItemVisible(it)) {
                it.fling(0, velocityY)
            } else {
                super.fling(velocityY)
            }
        } ?: super.fling(velocityY)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * 设定头部View的高度
     * @param height 头部View的高度
     */
    fun setFixedHeaderInfo(height: Int) {
        // Negative heights become 0; with 0, the header pre-scroll in onNestedPreScroll does
        // nothing.
        this.fixedHeaderHeight = maxOf(height, 0)
    }

    fun setRecyclerView(rv: RecyclerView) {
        // Until this is called, nested scrolls are refused and the touch overrides use
        // NestedScrollView defaults.
        recyclerView = rv
    }

    fun setRefreshEnabled(enabled: Boolean) {
        // The value holds only until the next touch move, lift or nested scroll stop writes it
        // again.
        refreshEnabled = enabled
    }
}
