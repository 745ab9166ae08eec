package app.control

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.R
import common.ToastUtils

/**
 * The permission dialog's settings button: closes the dialog and opens the app's page in the
 * system settings, as the home tab does.
 */
class OpenSettingsAction(private val activity: Activity) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            ToastUtils.showToast(activity.getString(R.string.to_permission_settings_error))
        }
    }
}
