/*
 * Handles activity results for the MZ512 control screen; mode 0 is a device pick and any other
 * mode is a custom-steps selection. A picked device becomes the selected address and is bound to
 * the left or right side according to selectingLeft. It also updates the direction in
 * bluetoothManager and the name label, then launches coroutines for the side send and a UI
 * refresh. A steps result is parsed from JSON for each connected side. Each parsed side sets the
 * gear adapter title and stores its data on the activity. sendCustomSteps is then launched with
 * that side's address.
 */
package app.control

import android.app.Activity.RESULT_OK
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.launch
import app.custom.CustomStepsFragment
import com.rentelio.veldavel.ui.activity.control.MZ512RightStepsDataTypeToken
import com.rentelio.veldavel.ui.activity.control.MZ512StepsDataTypeToken

/**
 * mode is fixed at construction, so each registered launcher gets its own instance.
 */
class MZ512ResultCallback(
    private val mode: Int,
    private val activity: MZ512ControlActivity
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                // Results other than RESULT_OK are ignored in both modes.
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    val address = data?.getStringExtra("deviceAddress")
                    val name = data?.getStringExtra("alias")
                    // A missing or blank address returns before any state changes. The alias may
                    // be null, and then the label text is set to null.
                    if (address.isNullOrBlank()) return
                    this.activity.selectedAddress = address
                    if (this.activity.selectingLeft) {
                        this.activity.leftDeviceAddress = address
                        this.activity.bluetoothManager.updateDirection(address, DeviceDirection.LEFT)
                        this.activity.binding?.leftItem?.nameText?.text = name
                        this.activity.lifecycleScope.launch {
                            this@MZ512ResultCallback.activity.sendLeftSideDelayed()
                        }
                    } else {
                        this.activity.rightDeviceAddress = address
                        this.activity.bluetoothManager.updateDirection(address, DeviceDirection.RIGHT)
                        this.activity.binding?.rightItem?.nameText?.text = name
                        this.activity.lifecycleScope.launch {
                            this@MZ512ResultCallback.activity.sendRightSideDelayed()
                        }
                    }
                    // Runs after either side's assignment, so both branches refresh the side
                    // selection.
                    this.activity.updateSideSelection()
                    this.activity.lifecycleScope.launch {
                        this@MZ512ResultCallback.activity.refreshControlUiDelayed()
                    }
                }
            }

            else -> {
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    val leftJson = data?.getStringExtra("leftStepsData")
                    val rightJson = data?.getStringExtra("rightStepsData")
                    // Returns when neither side has an address or neither JSON extra is present.
                    // isStarted is set only after both checks pass.
                    if (this.activity.leftDeviceAddress.isBlank() && this.activity.rightDeviceAddress.isBlank()) return
                    if (leftJson.isNullOrBlank() && rightJson.isNullOrBlank()) return
                    this.activity.isStarted = true
                    val gson = Gson()
                    // Each side is handled only if its device is connected and its JSON is
                    // non-blank. Left is handled before right, and each side on its own.
                    if (this.activity.bluetoothManager.isConnected(this.activity.leftDeviceAddress) && !leftJson.isNullOrBlank()) {
                        // Any parse or cast failure is caught and dropped. Fields assigned before
                        // the failure keep their values; for example, stepsData may be set while
                        // pendingItems is not.
                        try {
                            val stepsData =
                                gson.fromJson(leftJson, MZ512StepsDataTypeToken().type) as StepsData?
                            this.activity.stepsData = stepsData
                            if (stepsData != null) {
                                // A blank title falls back to the custom text, the separator and
                                // sort + 1. For example, sort 0 gives a 1-based suffix of 1.
                                val title = if (stepsData.title.isBlank()) this.activity.getString(
                                    R.string.custom_text
                                ) + this.activity.gearSeparator + (stepsData.sort + 1) else stepsData.title
                                this.activity.gearAdapter.updateTitle(title)
                                val items =
                                    gson.fromJson(stepsData.data, MZ512ControlActivity.LeftStepsTypeToken().type) as MutableList<CustomStepsFragment.CustomSteps>?
                                this.activity.pendingItems = items
                                if (items != null) {
                                    // The address is captured before launch, so the coroutine uses
                                    // this value even if leftDeviceAddress changes later.
                                    val deviceAddress = this.activity.leftDeviceAddress
                                    this.activity.lifecycleScope.launch {
                                        sendCustomSteps(items, this@MZ512ResultCallback.activity, deviceAddress)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Mirrors the left side but stores into fallbackStepsData and previousItems.
                    // When both sides run, this title replaces the left one.
                    if (this.activity.bluetoothManager.isConnected(this.activity.rightDeviceAddress) && !rightJson.isNullOrBlank()) {
                        try {
                            val stepsData =
                                gson.fromJson(rightJson, MZ512RightStepsDataTypeToken().type) as StepsData?
                            this.activity.fallbackStepsData = stepsData
                            if (stepsData != null) {
                                val title = if (stepsData.title.isBlank()) this.activity.getString(
                                    R.string.custom_text
                                ) + this.activity.gearSeparator + (stepsData.sort + 1) else stepsData.title
                                this.activity.gearAdapter.updateTitle(title)
                                this.activity.previousItems =
                                    gson.fromJson(stepsData.data, MZ512ControlActivity.RightStepsTypeToken().type) as MutableList<CustomStepsFragment.CustomSteps>?
                                val items = this.activity.previousItems
                                if (items != null) {
                                    val deviceAddress = this.activity.rightDeviceAddress
                                    this.activity.lifecycleScope.launch {
                                        sendCustomSteps(items, this@MZ512ResultCallback.activity, deviceAddress)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }
}
