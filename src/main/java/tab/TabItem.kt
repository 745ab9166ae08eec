package tab

import android.graphics.Bitmap

/** One tab of the bottom TabBar: its title, title colours and icons when not selected and selected. */
data class TabItem(
    val title: String?,
    val normalColor: Int,
    val selectedColor: Int,
    val icon: Bitmap?,
    val selectedIcon: Bitmap?
)
