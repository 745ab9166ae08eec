/*
 * Holds one DeviceViewModel, built from MyApp.instance on first access and reused afterwards.
 */
package app.devicemgr

import com.rentelio.veldavel.MyApp
import com.rentelio.veldavel.mgr.DeviceViewModel

/**
 * Lazily created, app-wide DeviceViewModel.
 */
object DeviceViewModelHolder {
    /**
     * Default lazy mode synchronizes creation across threads.
     */
    private val deviceViewModelLazy = lazy {
        DeviceViewModel(MyApp.instance)
    }

    val deviceViewModel: DeviceViewModel
        get() = deviceViewModelLazy.value
}
