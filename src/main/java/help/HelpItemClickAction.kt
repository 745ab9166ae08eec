/*
 * Opens the help page picked by list position in a WebActivity, mapping positions 0 to 5 to fixed
 * paths under the backend base URL. The activity's hasPendingDismiss flag works as a short lock.
 */
package help

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.veldavel.BackendSettings
import com.rentelio.veldavel.ui.activity.help.HelpActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HelpItemClickAction(private val activity: HelpActivity) : (HelpBean, Int) -> Unit {
    override fun invoke(item: HelpBean, position: Int) {
        // The page depends on the tapped position, not on item.id.
        val url = when (position) {
            0 -> BackendSettings.baseUrl + "/h5/help/connect.html"
            1 -> BackendSettings.baseUrl + "/h5/help/start.html"
            2 -> BackendSettings.baseUrl + "/h5/help/set.html"
            3 -> BackendSettings.baseUrl + "/h5/help/total.html"
            4 -> BackendSettings.baseUrl + "/h5/help/q.html"
            5 -> BackendSettings.baseUrl + "/h5/help/support.html"
            else -> ""
        }
        if (!activity.hasPendingDismiss) {
            // The flag is set before the activity starts, so a second tap during the 500 ms window
            // starts nothing.
            activity.hasPendingDismiss = true
            val intent = Intent(activity, WebActivity::class.java).apply {
                putExtra("title", item.title)
                putExtra("url", url)
            }
            activity.startActivity(intent)
            // Blocks repeated taps until the delay has passed
            activity.lifecycleScope.launch {
                delay(500L)
                activity.hasPendingDismiss = false
            }
        }
    }
}
