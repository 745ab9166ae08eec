/*
 * Gives fragments a view-binding base and adds an app-update flow and Bluetooth permission
 * requests. onCreateView inflates the binding through the constructor's inflater, onViewCreated
 * then calls initViews, and onDestroyView clears binding again. checkUpdate gets update info from
 * CheckAppUpdateCoroutine and posts it to UpdateCheckRunnable on the UI thread. That runnable may
 * set url and fileName and call downloadApk, whose callback stores apkFile and opens the system
 * installer through a FileProvider URI. isLoading, checkUpdateDialog, url, fileName and apkFile
 * are state shared with UpdateCheckRunnable.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.veldavel.AlertDialogs
import app.veldavel.AppUpdater
import app.veldavel.DownloadProgressListener
import app.veldavel.LoadingDialog
import app.veldavel.PermissionHelper
import app.veldavel.PermissionTipHelper
import app.mine.CheckAppUpdateCoroutine
import app.mine.MineFragment
import app.mine.MineViewModel
import util.DensityUtils
import common.ToastUtils
import com.rentelio.veldavel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

abstract class BaseFragment<VB : ViewBinding>(
    private val bindingInflater: (
        LayoutInflater,
        ViewGroup?,
        Boolean
    ) -> VB
) : Fragment() {
    /**
     * Scoped to this fragment by viewModels() and only handed to CheckAppUpdateCoroutine in
     * checkUpdate.
     */
    private val viewModel: MineViewModel by viewModels()
    /**
     * The lazy is unsynchronized, so it is meant for main-thread use. If it is first read while
     * neither a view nor an activity is attached, the resulting null is cached for the fragment's
     * life.
     */
    val loadingDialog: LoadingDialog? by lazy(LazyThreadSafetyMode.NONE) { getSafeContext()?.let { LoadingDialog(it) } }
    @JvmField
    var binding: VB? = null
    private val density = DensityUtils.dpToPx(30f)
    val mPermissionHelper: PermissionHelper? by lazy { getSafeContext()?.let { PermissionHelper(it) } }
    private val bluetoothPermissionHelper: PermissionTipHelper by lazy { PermissionTipHelper() }
    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires; the result map goes to onBluetoothPermissionsResult.
     */
    val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        onBluetoothPermissionsResult(it)
    }
    fun requestBluetoothPermissions() {
        // From Android 12 (API 31), Bluetooth needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT at
        // runtime; older versions instead require fine location for scanning.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            bluetoothPermissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            // With a context, location is only requested from the dialog's positive button, and
            // only when the tip helper says to show the tip, otherwise nothing is launched.
            // Without a context the request is launched directly.
            getSafeContext()?.let {
                if (bluetoothPermissionHelper.shouldShowPermissionTip(it)) {
                    AlertDialogs.showTwoButtonDialog(
                        it,
                        getString(R.string.permission_required),
                        getString(R.string.bluetooth_permission_needed_tip),
                        getString(R.string.ok3),
                        getString(R.string.cancel2),
                        positiveAction = { dialog ->
                            dialog.dismiss()
                            bluetoothPermissionLauncher.launch(
                                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            )
                        },
                        cancelable = null
                    )
                }
            } ?: bluetoothPermissionLauncher.launch(
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
            )
        }
    }
    /**
     * Override to react to the Bluetooth request; the map is keyed by permission name, and by
     * default nothing happens.
     */
    open fun onBluetoothPermissionsResult(permissions: Map<String, @JvmSuppressWildcards Boolean>) {}
    var startingActivity = false
    /**
     * While startingActivity is true, further calls return early; the given fragment's
     * lifecycleScope clears the flag 500 ms later.
     */
    fun startActivityOnce(fragment: MineFragment, target: Class<*>) {
        if (startingActivity) return
        startingActivity = true
        val intent = Intent(fragment.context, target)
        getSafeContext()?.startActivity(intent)
        // Block repeated launches for a short moment
        fragment.lifecycleScope.launch {
            delay(500)
            startingActivity = false
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = bindingInflater.invoke(inflater, container, false)
        return binding!!.root
    }
    abstract fun initViews()
    fun showToast(msg: String) {
        ToastUtils.showToast(msg)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
    /**
     * Prefers the view's context and falls back to the host activity; callers treat null as a
     * reason to skip UI work.
     */
    fun getSafeContext(): Context? {
        return view?.context ?: activity
    }
    /**
     * isLoading blocks overlapping checks: it is set here and cleared in the callback, so a second
     * call during a running check returns at once.
     */
    fun checkUpdate(isSilent: Boolean) {
        if (isLoading) return
        isLoading = true
        onShowUpdateDialog()
        CheckAppUpdateCoroutine(viewModel) { info: AppUpdater.UpdateInfo? ->
            isLoading = false
            // If the activity is gone when the check finishes, the result is dropped and neither
            // toast nor dialog appears.
            activity?.runOnUiThread(UpdateCheckRunnable(this, info, isSilent))
        }.run()
    }
    /**
     * Hook run when a check starts and again when UpdateCheckRunnable handles its result.
     */
    open fun onShowUpdateDialog(){}
    fun dismissLoading() {
        loadingDialog?.message?.text = getString(R.string.loading)
        if (loadingDialog?.isShowing == true)
            loadingDialog?.dismiss()
    }
    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog?.isShowing == true)
            loadingDialog?.dismiss()
        // Cancels the updater's job and drops its progress listener, which captures this fragment.
        downloadManager.job.cancel()
        downloadManager.progressListener = null
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The view tree is destroyed before the fragment, so binding is null between onDestroyView
        // and the next onCreateView.
        binding = null
    }
    /**
     * Set by UpdateCheckRunnable when it shows the update dialog, so only one such dialog is
     * raised at a time.
     */
    var checkUpdateDialog = false
    var apkFile: File? = null
    /**
     * The download only starts when both storage permissions are granted; a denial or a missing
     * key leaves nothing to do.
     */
    val installPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        val granted = it[android.Manifest.permission.READ_EXTERNAL_STORAGE] == true &&
                it[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == true
        if (granted) downloadApk()
    }
    fun installApkFile() {
        // Does nothing when no file was downloaded or the file no longer exists.
        apkFile?.let { file ->
            if (file.exists()) {
                try {
                    val context = getSafeContext() ?: return
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The authority is the package name plus .fileprovider. A path or authority
                    // the provider does not serve makes getUriForFile throw, which lands in the
                    // browser dialog below.
                    val contentUri: Uri = FileProvider.getUriForFile(
                        context.applicationContext,
                        context.packageName + ".fileprovider",
                        file
                    )
                    // Lets the installer read the content URI without any storage permission of
                    // its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive"
                    )
                    context.startActivity(intent)
                } catch (e: Exception) {
                    showBrowserDialog(getString(R.string.open_sys_browser2))
                }
            }
        }
    }
    fun downloadApk() {
        // Cleared first so a file from an earlier download cannot be installed if this one never
        // completes.
        apkFile = null
        downloadManager.startDownload(url, fileName) { file ->
            apkFile = file
            // Installs only while attached to an activity; otherwise the file just stays in
            // apkFile.
            if (activity != null) {
                dismissLoading()
                installApkFile()
            }
        }
    }
    var url = ""
    var fileName = ""
    val sysBrowserUri: Uri = Uri.parse("http://apps.vendor.example/app")
    fun showBrowserDialog(tip: String?) {
        getSafeContext()?.let { context -> AlertDialogs.showMessageDialog(
            context,
            message = tip,
            positiveText = getString(R.string.to_browser),
            positiveAction = { dialog ->
                dialog.dismiss()
                startActivity(Intent(Intent.ACTION_VIEW, sysBrowserUri))
            }) }
    }
    /**
     * Built on first use with requireContext, so first access must happen while attached. Its
     * listener toasts when a download starts and offers the browser dialog when one is cancelled.
     */
    private val downloadManager: AppUpdater by lazy {
        AppUpdater(requireContext()).apply {
            progressListener = object : DownloadProgressListener {
                override fun onProgressStart() {
                    ToastUtils.showToast(getString(R.string.download_start))
                }
                override fun onProgressCancel() { showBrowserDialog(getString(R.string.open_sys_browser2)) }
                override fun onProgressComplete(file: File) {}
            }
        }
    }
    var isLoading = false
}
