/*
 * Maps a row index to its action. 0 starts an update check. 1 and 2 open the privacy and user
 * agreement pages in a web view. 3 and 4 start the help and share screens. Any other index opens
 * settings.
 */
package app.mine

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.veldavel.BackendSettings
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.help.HelpActivity
import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import com.rentelio.veldavel.ui.activity.setting.ShareAppActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineClickListener(val fragment: MineFragment, val index: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            // 检查更新
            0 -> {
                fragment.checkUpdate(false)
            }
            // 隐私协议
            1 -> {
                val title = fragment.getString(R.string.privacy_agreement)
                // The page URL is built from BackendSettings.baseUrl each time the row is clicked.
                val url = BackendSettings.baseUrl + "/h5/privacy.html"
                fragment.openWebPage(title, url)
            }
            // 用户协议
            2 -> {
                val title = fragment.getString(R.string.user_agreement)
                val url = BackendSettings.baseUrl + "/h5/agm.html"
                fragment.openWebPage(title, url)
            }
            // 帮助
            3 -> {
                fragment.startActivityOnce(fragment, HelpActivity::class.java)
            }
            // 分享应用
            4 -> {
                fragment.startActivityOnce(fragment, ShareAppActivity::class.java)
            }
            // 设置和语言
            else -> {
                // The flag is shared with openWebPage in the fragment. It is set before the
                // activity starts and cleared 500 ms later, so extra taps within that time are
                // ignored and only one activity opens.
                if (!fragment.startingActivity) {
                    fragment.startingActivity = true
                    fragment.startActivity(Intent(fragment.getSafeContext(), SettingsActivity::class.java))
                    fragment.lifecycleScope.launch {
                        delay(500)
                        fragment.startingActivity = false
                    }
                }
            }
        }
    }
}
