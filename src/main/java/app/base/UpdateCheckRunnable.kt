/*
 * Acts on an update check's result on the UI thread by showing a toast, an update dialog, or
 * nothing. With no new version it toasts only for non-silent checks. With a new version it shows
 * one dialog, guarded by the fragment's checkUpdateDialog flag. Accepting sends a non-.apk link to
 * the browser; otherwise it stores url and fileName on the fragment and calls downloadApk, first
 * requesting storage permissions through installPermissionLauncher if they are missing. A null
 * result or a fragment with no context counts as an error.
 */
package app.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import app.veldavel.AlertDialogs
import app.veldavel.AppUpdater
import com.rentelio.veldavel.R

class UpdateCheckRunnable(
    private val context: BaseFragment<*>,
    private val info: AppUpdater.UpdateInfo?,
    private val isSilent: Boolean
) : Runnable {
    override fun run() {
        // checkUpdate already called this hook before the check, so a subclass sees both the start
        // and the end of a check.
        context.onShowUpdateDialog()
        // Collects both error cases, null info and no context, so the toast is decided once at the
        // end.
        var showError = false
        if (info != null) {
            if (!info.buildHaveNewVersion) {
                if (!isSilent) {
                    val msg = context.getString(R.string.the_latest_app)
                    context.showToast(msg)
                }
            } else {
                val ctx = context.getSafeContext()
                if (ctx != null) {
                    // Keeps dialogs from stacking when checks repeat; only the callback passed as
                    // cancelable resets the flag.
                    if (!context.checkUpdateDialog) {
                        context.checkUpdateDialog = true
                        AlertDialogs.showTwoButtonDialog(
                            ctx,
                            context.getString(R.string.new_version, info.version),
                            info.changelog,
                            positiveText = context.getString(R.string.update),
                            negativeText = context.getString(R.string.cancel2),
                            positiveAction = { dialog ->
                                dialog.dismiss()
                                if (!info.downloadUrl.isNullOrBlank()) {
                                    val url = info.downloadUrl
                                    // The match ignores case, so .APK also counts; any other link,
                                    // such as a web page, opens in the browser instead of
                                    // downloading.
                                    if (!url.endsWith(".apk", true)) {
                                        AlertDialogs.showMessageDialog(
                                            ctx,
                                            message = context.getString(R.string.tip),
                                            positiveText = context.getString(R.string.to_browser),
                                            positiveAction = {
                                                it.dismiss()
                                                val uri = Uri.parse(info.downloadUrl)
                                                val intent = Intent(
                                                    Intent.ACTION_VIEW, uri
                                                )
                                                context.startActivity(intent)
                                            }
                                        )
                                    } else {
                                        context.url = url
                                        // For example, version 2.0 gives the app name followed by
                                        // _2.0.apk.
                                        context.fileName = context.getString(R.string.app_name_en)+"_"+
                                                info.version + ".apk"
                                        //Check permissions
                                        val hasStoragePermissions = ContextCompat
                                            .checkSelfPermission(
                                                context.requireContext(),
                                                Manifest.permission.READ_EXTERNAL_STORAGE
                                            ) == PackageManager.PERMISSION_GRANTED
                                                &&
                                                ContextCompat.checkSelfPermission(
                                                    context.requireContext(),
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                ) == PackageManager.PERMISSION_GRANTED
                                        // All permissions are granted
                                        if (hasStoragePermissions) {
                                            // With both read and write storage granted the
                                            // download starts at once. Otherwise the fragment's
                                            // launcher asks for them and starts the download only
                                            // if both come back granted.
                                            context.downloadApk()
                                        } else {
                                            context.installPermissionLauncher.launch(
                                                arrayOf(
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                )
                                            )
                                        }
                                    }
                                }
                            },
                            cancelable = {
                                context.checkUpdateDialog = false
                            })
                    }
                } else {
                    // A new version exists, but with no view or activity no dialog can be shown.
                    showError = true
                }
            }
        } else {
            showError = true
        }
        // Silent checks show nothing except the update dialog itself.
        if (showError && !isSilent) {
            context.showToast(context.getString(R.string.check_err))
        }
    }
}
