/*
 * A RecyclerView that reports horizontal swipes by comparing where a touch starts and ends, while
 * still passing every event on to normal handling.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SwipeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    val swipeThreshold = 75f
    var downX = 0f

    var swipeLeft: (() -> Unit)? = null
    var swipeRight: (() -> Unit)? = null

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
            }
            // Cancel is treated like up, so a drag of more than 75 pixels either way fires a
            // callback; for example, moving from 10 to 100 counts as a right swipe.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val deltaX = e.x - downX
                if (deltaX > swipeThreshold) { // Swipe Right
                    swipeRight?.invoke()
                } else if (deltaX < -swipeThreshold) { // Swipe Left
                    swipeLeft?.invoke()
                }
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
