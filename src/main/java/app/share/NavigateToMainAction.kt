/*
 * Goes back to MainActivity: FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
 * MainActivity in the task, and the language screen then finishes with no transition animation.
 */
package app.share

import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.ui.activity.setting.LanguageActivity

/**
 * 打开主界面并关闭语言页面的回调。
 */
internal class NavigateToMainAction(
    private val activity: LanguageActivity
) : () -> Unit {
    override fun invoke() {
        val mainIntent = android.content.Intent(activity, MainActivity::class.java)
        mainIntent.flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(mainIntent)
        // 不执行界面跳转动画
        activity.overridePendingTransition(0, 0)
        activity.finish()
    }
}
