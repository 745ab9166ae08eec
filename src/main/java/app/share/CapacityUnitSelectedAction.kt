/*
 * Applies a capacity unit picked in the settings screen: it updates unitType, saves the index in
 * the "app_settings" preferences, posts a CapacityUnit event on the default EventBus and refreshes
 * the list.
 */
package app.share

import android.content.Context
import androidx.core.content.edit
import com.rentelio.veldavel.data.model.CapacityUnit
import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import org.greenrobot.eventbus.EventBus

/**
 * 容量单位选择回调处理器。
 * 当用户在容量单位选择器中选择新值时触发。
 */
internal class CapacityUnitSelectedAction(
    private val activity: SettingsActivity
) : (String, Int) -> Unit {
    override fun invoke(str: String, index: Int) {
        activity.run {
            // Picking the index that is already current does nothing, so there is no write, event
            // or refresh.
            if (index != unitType) {
                unitType = index
                getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit {
                    putInt("capacity_unit", index)
                }

                EventBus.getDefault().post(CapacityUnit(unitType))

                // 刷新界面以反映新的单位选择
                refreshItems()
            }
        }
    }
}
