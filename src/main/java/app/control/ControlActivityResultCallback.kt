/*
 * Receives activity results for ControlActivity, with actionId picking the handler. Id 0 takes a
 * device address picked elsewhere, stores it as the left or right address according to
 * settingLeft, records its direction through updateDirection, shows its alias and calls
 * sendCommand36 for it. Any other id takes left and right step plans as JSON and, for each side
 * that is connected, stores the parsed data and launches sendCustomStepsJob for that side's
 * address.
 */
package app.control

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.custom.CustomStepsFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import com.rentelio.veldavel.ui.activity.control.selectDeviceDelay
import kotlinx.coroutines.launch

class ControlActivityResultCallback(
    val activity: ControlActivity,
    val actionId: Int
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (actionId) {
            0 -> {
                // A cancelled result changes nothing.
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    val address = data?.getStringExtra("deviceAddress")

                    val deviceName = data?.getStringExtra("alias")
                    // A missing or blank address leaves every field untouched, including the side
                    // names and the selection.
                    if (address != null && !address.isNullOrBlank()) {
                        activity.selectedAddress = address

                        if (activity.settingLeft) {
                            activity.leftAddress = address
                            activity.deviceManager.updateDirection(address, DeviceDirection.LEFT)
                            activity.binding?.llStatusLeft?.tvName?.text = deviceName
                            // The coroutine reads leftAddress when it runs rather than using the
                            // local address; usesNewProtocol falls back to false when
                            // deviceProfile2 is null.
                            activity.lifecycleScope.launch {
                                val leftAddress = activity.leftAddress
                                activity.deviceManager.sendCommand36(leftAddress, activity.deviceProfile2?.usesNewProtocol ?: false)
                            }
                        } else {
                            activity.rightAddress = address
                            activity.deviceManager.updateDirection(address, DeviceDirection.RIGHT)
                            activity.binding?.llStatusRight?.tvName?.text = deviceName
                            activity.lifecycleScope.launch {
                                val rightAddress = activity.rightAddress
                                activity.deviceManager.sendCommand36(rightAddress, activity.deviceProfile2?.usesNewProtocol ?: false)
                            }
                        }

                        // Runs for either side after the address fields are written, so the
                        // selection refresh sees the new address.
                        activity.updateDeviceSelection()
                        activity.lifecycleScope.launch { activity.selectDeviceDelay() }
                    }
                }
            }
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    val leftStepsData = data?.getStringExtra("leftStepsData")
                    val rightStepsData = data?.getStringExtra("rightStepsData")

                    // Returns early only when both addresses are blank or both step strings are
                    // blank. Example: a left address with only rightStepsData present passes this
                    // check, and the left block below is then skipped for lack of data.
                    if ((activity.leftAddress.isNullOrBlank() &&
                                activity.rightAddress.isNullOrBlank()) ||
                        ((leftStepsData == null || leftStepsData.isNullOrBlank()) &&
                                (rightStepsData == null || rightStepsData.isNullOrBlank()))) {
                        return
                    }
                    // isStarted is set before any connection check, so it stays true even when
                    // neither side is connected and nothing is sent.
                    activity.isStarted = true
                    val gson = Gson()
                    val leftAddress = activity.leftAddress
                    val manager = activity.deviceManager

                    if (manager.isConnected(leftAddress) && !(leftStepsData == null || leftStepsData.isNullOrBlank())) {
                        // Any exception from either parse lands in the catch below; fields set
                        // before the failing call, such as customStepsData and the title, keep
                        // their new values.
                        try {
                            // customStepsData takes the parse result directly, so a JSON null
                            // leaves it null and skips the rest of the block.
                            val stepsData = gson.fromJson(leftStepsData, object : TypeToken<StepsData>() {}.type) as StepsData?
                            activity.customStepsData = stepsData
                            stepsData?.let { data ->
                                val customName = data.title.takeIf { !it.isNullOrBlank() }
                                    ?: "${activity.getString(R.string.custom_text)}${activity.unitSeparator}${data.sort + 1}"
                                activity.adapter.updateTitle(customName)
                                // The data field is itself a JSON string, parsed a second time
                                // into the step list; primaryItems takes the result even when it
                                // is null.
                                val steps = gson.fromJson(data.data, object : TypeToken<List<CustomStepsFragment.CustomSteps>>() {}.type) as List<CustomStepsFragment.CustomSteps>?

                                activity.primaryItems = steps
                                if (steps != null) {
                                    val address = activity.leftAddress
                                    activity.lifecycleScope.launch {
                                        sendCustomStepsJob(
                                            steps,
                                            activity,
                                            address
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // JSON反序列化失败，忽略
                        }
                    }

                    // The right side repeats the left steps with defaultStepsData and
                    // secondaryItems; its check is independent, so one side can be sent without
                    // the other.
                    if (manager.isConnected(activity.rightAddress) && !(rightStepsData == null || rightStepsData.isNullOrBlank())) {
                        try {
                            val stepsData = gson.fromJson(rightStepsData, object : TypeToken<StepsData>() {}.type) as StepsData?
                            activity.defaultStepsData = stepsData

                            stepsData?.let { data ->
                                val customName = data.title.takeIf { !it.isNullOrBlank() }
                                    ?: "${activity.getString(R.string.custom_text)}${activity.unitSeparator}${data.sort + 1}"
                                // Both sides update the same adapter title, so when both are sent
                                // the right side's title is the one left showing.
                                activity.adapter.updateTitle(customName)
                                val steps = gson.fromJson(data.data, object : TypeToken<List<CustomStepsFragment.CustomSteps>>() {}.type) as List<CustomStepsFragment.CustomSteps>?

                                activity.secondaryItems = steps
                                if (steps != null) {
                                    val rightAddress = activity.rightAddress
                                    activity.lifecycleScope.launch {
                                        sendCustomStepsJob(
                                            steps,
                                            activity,
                                            rightAddress
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // JSON反序列化失败，忽略
                        }
                    }
                }
            }
        }
    }
}
