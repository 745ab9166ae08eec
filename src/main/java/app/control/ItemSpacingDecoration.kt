/*
 * Sets horizontal item offsets so that only adapter positions 3 and 4 get an inset. Position 3
 * gets a left inset and position 4 a right inset, each about one eighth of the parent's width.
 */
package app.control

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 为位置 3 和 4 的条目添加左右间距。 */
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The default implementation zeroes outRect, so top and bottom stay 0.
            super.getItemOffsets(outRect, view, parent, state)
            // A view with no adapter position yields NO_POSITION (-1), which falls to the else
            // branch and gets no inset.
            when (val childAdapterPosition = parent.getChildAdapterPosition(view)) {
                3 -> {
                    // This uses integer division: a 1080-pixel parent gives a quarter of 270 and
                    // an inset of 135, and any width below 8 gives 0.
                    val quarter = parent.width / 4
                    outRect.left = quarter / 2
                    outRect.right = 0
                }

                0, 1, 2 -> {
                    outRect.left = 0
                    outRect.right = 0
                }

                4 -> {
                    val quarter = parent.width / 4
                    outRect.left = 0
                    outRect.right = quarter / 2
                }

                else -> {
                    outRect.left = 0
                    outRect.right = 0
                }
            }
        }
    }
