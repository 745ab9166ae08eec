/*
 * Implements a bottom tab bar that inflates a fixed layout and fills its `contentLinear` row with
 * one equally weighted TabItemView per TabItem. Callers pass the items to setItems and then call
 * rebuildTabs, which discards any earlier tab views and builds new ones with an optional icon and
 * title. `currentIndex` is shared by both paths: setCurrentIndex called before a build only
 * records the index, which rebuildTabs then applies and clamps. Once tabs exist, setCurrentIndex
 * moves the highlight directly between views.
 */
package com.rentelio.veldavel.base.tabbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.rentelio.veldavel.R
import util.DensityUtils
import tab.TabItem
import tabitem.TabItemView

class TabBar(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * The root is inflated with attachToRoot false and added by hand in init, so this lazy value
     * is first read during construction.
     */
    private val tabBarRoot: ConstraintLayout by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_tab_bar, this, false) as ConstraintLayout
    }

    private val items by lazy { arrayListOf<TabItem>() }
    val tabViews = arrayListOf<TabItemView>()

    private var contentLayout: LinearLayoutCompat? = null
    /**
     * The index can exceed the item count until rebuildTabs clamps it.
     */
    private var currentIndex = DEFAULT_INDEX

    var listener: OnIndexChangeListener? = null

    init {
        DensityUtils.dpToPx(24f)

        // The id may be missing from the layout, so every later use goes through a null-safe call.
        contentLayout = tabBarRoot.findViewById(R.id.contentLinear)

        addView(tabBarRoot)
    }
    
    fun setItems(items: List<TabItem>) {
        // An empty list throws. Otherwise the elements are copied into the bar's own list, so
        // later changes to the caller's list go unseen.
        if (items.isEmpty()) throw RuntimeException("TabBar setItems not null or empty!")
        this.items.clear()
        this.items.addAll(items)
    }

    fun rebuildTabs() {
        contentLayout?.apply {
            // The row gets a copy of the root's layout params, centred and horizontal, even when
            // no items are set.
            layoutParams = LayoutParams(tabBarRoot.layoutParams)
            gravity = Gravity.CENTER
            orientation = LinearLayoutCompat.HORIZONTAL
        }

        val context = context
        if (items.isNotEmpty()) {
            // The tabs of an earlier call are replaced, not added to.
            tabViews.clear()
            contentLayout?.removeAllViews()
            // An index stored beyond the new items falls back to 0; for example, an index of 3
            // with 2 items becomes 0.
            if (currentIndex > items.size - 1) currentIndex = 0
            items.forEachIndexed { index, it ->
                val itemHeight = (contentLayout?.layoutParams?.height ?: 50 * 3)
                val itemView = TabItemView(context).apply {
                    this.itemHeight = itemHeight
                    // With width 0 and weight 1, the tabs share the row equally; four tabs each
                    // get a quarter of the width.
                    layoutParams = LinearLayoutCompat.LayoutParams(
                            0,
                            if (this.itemHeight > 0) this.itemHeight else LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            1f
                    )
                    orientation = LinearLayoutCompat.VERTICAL
                    gravity = Gravity.TOP or Gravity.CENTER
                    item = it
                }
                if (it.icon != null) {
                    // No ImageView is created or added when the tab view has no iconSize, though
                    // iconView is still assigned (as null).
                    val imageView = itemView.iconSize?.let { size ->
                        ImageView(itemView.context).apply {
                            this.layoutParams = LinearLayoutCompat.LayoutParams(size, size)
                        }
                    }
                    itemView.iconView = imageView
                    imageView?.let { itemView.addView(it) }
                }
                val title = it.title
                if (title != null) {
                    // 空白标题不显示
                    val titleValue = if (title.isBlank()) {
                        null
                    } else {
                        title
                    }
                    if (titleValue != null) {
                        val titleView = if (titleValue.isEmpty()) null else TextView(itemView.context).apply {
                            this.text = titleValue
                            textSize = 12f
                            gravity = Gravity.CENTER
                        }
                        itemView.titleView = titleView

                        // The 6 dp top margin goes on the whole tab's layout params, and only when
                        // the tab has both an icon and a title.
                        if (it.icon != null) {
                            (itemView.layoutParams as LinearLayoutCompat.LayoutParams).topMargin = DensityUtils.dpToPx(6f)
                        }
                        itemView.titleView?.let { view -> itemView.addView(view) }
                    }
                }
                if (index == currentIndex) {
                    itemView.setClicked(true)
                } else {
                    itemView.setClicked(false)
                }
                tabViews.add(itemView)
                contentLayout?.addView(itemView)
            }
        }
    }

    /**
     * Passing the current index returns immediately. After a build, the old tab is unhighlighted
     * and an out-of-range index falls back to 0; for example, with 3 tabs, index 7 selects tab 0.
     */
    fun setCurrentIndex(index: Int) {
        if (index == currentIndex) return
        if (tabViews.isEmpty()) {
            currentIndex = index
        } else {
            tabViews[currentIndex].setClicked(false)
            currentIndex = if (index > tabViews.size - 1) 0 else index
            tabViews[currentIndex].setClicked(true)
        }
    }
    
    interface OnIndexChangeListener {
        fun onIndexChanged(index: Int)
    }
}
