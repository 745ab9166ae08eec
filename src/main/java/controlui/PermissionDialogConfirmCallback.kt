package controlui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

/**
 * The permission prompt's button on the AMT screen: closes the prompt and opens the app's page in
 * the system settings, where Bluetooth may be allowed.
 */
class PermissionDialogConfirmCallback(private val activity: AMTControlActivity) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        } catch (e: ActivityNotFoundException) {
            activity.showToast(activity.getString(R.string.to_permission_settings_error))
        }
    }
}
