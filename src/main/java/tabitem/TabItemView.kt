package tabitem

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import tab.TabItem
import util.DensityUtils

/** The view of one tab in TabBar: the item's icon over its title, drawn selected or not. */
class TabItemView(context: Context) : LinearLayoutCompat(context) {
    /**
     * Height, icon size and the two child views are assigned from outside; a null view is skipped
     * when the tab is redrawn.
     */
    var itemHeight = 0
    var item: TabItem? = null
    var iconSize: Int? = DensityUtils.dpToPx(24f)
    var iconView: ImageView? = null
    var titleView: TextView? = null

    /** Shows the selected icon and colour when [clicked], else the normal ones. */
    fun setClicked(clicked: Boolean) {
        // Before an item is set there is nothing to show, so the call does nothing.
        val item = item ?: return
        isSelected = clicked
        iconView?.setImageBitmap(if (clicked) item.selectedIcon else item.icon)
        titleView?.setTextColor(if (clicked) item.selectedColor else item.normalColor)
    }
}
