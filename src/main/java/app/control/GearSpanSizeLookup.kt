package app.control

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Spans of the five-cell mode grid on six columns: three cells of two columns in the first row and
 * two of three in the second, which [ItemSpacingDecoration] then draws towards the middle.
 */
class GearSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (position < 3) 2 else 3
}
