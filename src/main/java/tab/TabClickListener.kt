package tab

import android.view.View
import com.rentelio.veldavel.base.tabbar.TabBar

/** A click on the tab at [index] selects it and tells the bar's listener. */
class TabClickListener(private val index: Int, private val tabBar: TabBar) : View.OnClickListener {
    override fun onClick(view: View) {
        tabBar.setCurrentIndex(index)
        tabBar.listener?.onIndexChanged(index)
    }
}
