/*
 * Routes a tap on a settings row by its index: 0 opens the language screen, 1 shows a capacity
 * unit picker and 2 a display style picker, each wired to its own selection action. Each branch
 * sets hasPendingDismiss and launches a lifecycle-scoped coroutine that clears it 500 ms later, so
 * repeated taps in that window are ignored. Other indices do nothing.
 */
package app.share

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.setting.LanguageActivity
import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import help.HelpBean
import app.ui.SinglePickerDialog
import kotlinx.coroutines.launch

/**
 * 设置页设置项点击回调。
 *
 * 根据选中的设置项索引分发语言、单位、主题，触发对应的页面跳转和对话框显示。
 */
 internal class SettingsItemClickAction(
    private val activity: SettingsActivity
) : (HelpBean, Int) -> Unit {
    override fun invoke(item: HelpBean, index: Int) {
        activity.run {
            when (index) {
                0 -> {
                    // 防抖保护
                    if (hasPendingDismiss) return@run

                    hasPendingDismiss = true

                    val intent = android.content.Intent(this, LanguageActivity::class.java)
                    startActivity(intent)

                    // The coroutine runs in the activity's lifecycle scope, so it is cancelled if
                    // the activity is destroyed before the delay ends.
                    lifecycleScope.launch {
                        ClearPendingFlagCoroutine(this@run).run()
                    }
                }
                1 -> {
                    if (hasPendingDismiss) return@run
                    hasPendingDismiss = true

                    val title = getString(R.string.capacity_unit)

                    val fragment = SinglePickerDialog()
                    fragment.arguments = Bundle().apply {
                        putStringArray("options_data", unitLabels)
                        // maxOf turns a negative unitType, such as -1, into 0, so the picker opens
                        // on the first option.
                        putInt("current_index", maxOf(0, unitType))
                        putString("title", title)
                    }

                    // 选择后的回调
                    fragment.onValueSelectedWithIndex = CapacityUnitSelectedAction(this@run)

                    fragment.show(supportFragmentManager, "datePickerSheetDialog")

                    lifecycleScope.launch {
                        UnitDelayCoroutine(this@run).run()
                    }
                }

                2 -> {
                    if (hasPendingDismiss) return@run
                    hasPendingDismiss = true

                    val title = getString(R.string.display_style)
                    val fragment = SinglePickerDialog().apply {
                        arguments = Bundle().apply {
                            putStringArray("options_data", themeLabels)
                            putInt("current_index", maxOf(0, themeIndex))
                            putString("title", title)
                        }
                        onValueSelectedWithIndex = ThemeSelectedAction(this@run)
                    }
                    fragment.show(supportFragmentManager, "datePickerSheetDialog")

                    lifecycleScope.launch {
                        ThemeDelayCoroutine(this@run).run()
                    }
                }
            }
        }
    }
}
