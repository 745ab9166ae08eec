/*
 * Adds horizontal insets so the items at adapter positions 3 and 4 are pulled toward each other by
 * half an item width. Item width is a quarter of the RecyclerView's width.
 */
package app.control

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GearSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val width = parent.getWidth()
        // Integer division. For a 800 px parent, itemWidth is 200, so position 3 gets a 100 px
        // left inset and position 4 a 100 px right inset.
        val itemWidth = width / 4
        when (position) {
            3 -> {
                outRect.left = itemWidth / 2
                outRect.right = 0
            }

            4 -> {
                outRect.left = 0
                outRect.right = itemWidth / 2
            }

            else -> {
                // Every other position, including NO_POSITION (-1) for a view being removed, gets
                // zero insets.
                outRect.left = 0
                outRect.right = 0
            }
        }
    }
}
