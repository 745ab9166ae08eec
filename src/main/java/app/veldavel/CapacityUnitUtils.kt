/*
 * Reads the capacity unit setting from the private app_settings preferences, giving 0 when nothing
 * is stored.
 */
package app.veldavel

import android.content.Context

object CapacityUnitUtils {
    fun getCapacityUnit(context: Context): Int {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        return prefs.getInt("capacity_unit", 0) // 默认为0
    }
}
