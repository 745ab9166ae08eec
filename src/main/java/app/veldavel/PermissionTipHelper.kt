/*
 * Limits a permission tip to once per local calendar day. It stores, in private preferences, the
 * time it last approved showing the tip. Every true result records the current time, so calling
 * shouldShowPermissionTip itself uses up that day's prompt.
 */
package app.veldavel

import android.content.Context
import androidx.core.content.edit
import java.util.Calendar

class PermissionTipHelper {

    // 存储配置文件的名称
    private val prefsName = "permission_tip_update_config"
    // 记录上次弹窗时间的键
    private val lastPromptKey = "last_permission_tip_prompt_time"

    /**
     * 判断是否需要显示权限提示弹窗
     * 规则：
     * 1. 首次启动必弹
     * 2. 当天已弹过则不再弹
     * 3. 跨天后重置，第二天可以重新弹
     *
     * @return true 显示弹窗，false 不显示
     */
    fun shouldShowPermissionTip(context: Context): Boolean {
        // 获取SharedPreferences
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // 读取上次弹窗时间（默认0表示首次）
        val lastPromptTime = prefs.getLong(lastPromptKey, 0L)
        // 获取当前时间
        val currentTime = System.currentTimeMillis()

        // 转换为日历对象，用于判断日期
        val lastCal = Calendar.getInstance().apply { timeInMillis = lastPromptTime }
        // Both calendars use the default time zone, so the day changes at local midnight. For
        // example, 23:50 followed by 00:10 counts as a new day, and so does a clock moved back to
        // an earlier date.
        val currentCal = Calendar.getInstance().apply { timeInMillis = currentTime }

        // 判断是否跨天（日期不同）
        val isNewDay = lastCal.get(Calendar.DAY_OF_YEAR) != currentCal.get(Calendar.DAY_OF_YEAR) ||
                lastCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR)

        // 规则拦截：非首次启动且当天已弹过 则不弹
        if (lastPromptTime != 0L && !isNewDay) {
            return false
        }

        // 记录当前弹窗时间
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit { putLong(lastPromptKey, currentTime) }
        return true
    }
}
