package com.rentelio.veldavel.ui.activity.control

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.custom.CustomStepsFragment.CustomSteps
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.databinding.ActivityMz512controlBinding
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MZ512ControlActivity : BaseActivity() {

    private val viewBinding: ActivityMz512controlBinding by viewBinding(bindingInflater = ControlBindingInflater)

    private var leftDeviceAddress: String = ""
    private var rightDeviceAddress: String = ""
    private var hasPendingDismiss = false

    object ControlBindingInflater : (LayoutInflater) -> ActivityMz512controlBinding {
        override fun invoke(p1: LayoutInflater): ActivityMz512controlBinding {
            return ActivityMz512controlBinding.inflate(p1)
        }
    }

    private var leftDevice: VeldaVelDevice? = null
    private var rightDevice: VeldaVelDevice? = null

    private fun onDeviceFinished(address: String) {
        updateControlUi()
    }

    private fun autoAddRecord(address: String) {
        lifecycleScope.launch {
            onDeviceFinished(address)
        }
    }

    class PrimaryDeviceNameBinder(private val binding: ActivityMz512controlBinding) : (VeldaVelDevice?) -> Unit {
        override fun invoke(device: VeldaVelDevice?) {
            binding.llStatusLeft.nameText.text = device?.displayName ?: ""
        }
    }

    class SecondaryDeviceNameBinder(private val binding: ActivityMz512controlBinding) : (VeldaVelDevice?) -> Unit {
        override fun invoke(device: VeldaVelDevice?) {
            binding.llStatusRight.nameText.text = device?.displayName ?: ""
        }
    }

    class ListTypeTokenA : TypeToken<List<CustomSteps>>()

    class ListTypeTokenB : TypeToken<List<CustomSteps>>()

    private fun initView() {
        viewBinding.ibPlus.setOnClickListener {
            // Ignore taps until the previous one has settled
            if (hasPendingDismiss) return@setOnClickListener
            hasPendingDismiss = true
            // An empty address means no device on that side, so that side gets no command.
            if (leftDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_ADD, leftDeviceAddress)
            }
            if (rightDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_ADD, rightDeviceAddress)
            }
            // The flag is cleared 500 ms after a tap, so at most one gear-up is sent per half
            // second; if this coroutine is cancelled with the activity scope the flag simply stays
            // set for that instance.
            lifecycleScope.launch { delayedFlagReset() }
        }

        /**
         * Unlike the plus button, taps here are not throttled, so each tap queues its own delayed
         * follow-up commands.
         */
        viewBinding.ibMinus.setOnClickListener {
            if (leftDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_MIN, leftDeviceAddress)
                // About 800 ms after the decrease, the left device is sent gear 1; the address is
                // read again when the delay ends, so a change in between redirects that command.
                lifecycleScope.launch { delayedGearOne() }
            }
            if (rightDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_MIN, rightDeviceAddress)
                // About 800 ms after the decrease, the right device is sent gear 2, using whatever
                // right address is held when the delay ends.
                lifecycleScope.launch { delayedGearTwo() }
            }
            lifecycleScope.launch { refreshControlUiDelayed() }
        }

    }

    private suspend fun delayedFlagReset() {
        delay(500)
        hasPendingDismiss = false

    }
    private suspend fun delayedGearOne() {
        delay(800)
        sendSetGearCmd(1, leftDeviceAddress)
    }
    private suspend fun delayedGearTwo() {
        delay(800)
        sendSetGearCmd(2, rightDeviceAddress)
    }

    /**
     * Each status panel is shown only while its device is non-null and is removed from layout
     * otherwise.
     */
    private fun updateControlUi() {
        if (leftDevice == null) {
            viewBinding.llStatusLeft.root.visibility = View.GONE
        } else {
            viewBinding.llStatusLeft.root.visibility = View.VISIBLE
        }

        if (rightDevice == null) {
            viewBinding.llStatusRight.root.visibility = View.GONE
        } else {
            viewBinding.llStatusRight.root.visibility = View.VISIBLE
        }
    }

    private suspend fun refreshControlUiDelayed() {
        // The 300 ms wait runs off the main thread, and the visibility update then switches back
        // to Main because it touches views.
        withContext(Dispatchers.IO) {
            delay(300)
        }
        withContext(Dispatchers.Main) {
            updateControlUi()
        }
    }

}
