/*
 * Handles taps in the add/edit record dialog, with each instance bound to one action code chosen
 * at construction. Codes 1, 2 and the fallback branch flip the date, end-time or duration panel
 * and pass true to the other two panel toggles; codes 4 and 5 hide the keyboard and pass true to
 * all three; code 0 asks the owner to confirm discarding. Code 3 saves: it reads the owner's
 * pickers, text fields, date and unit, builds a SuckRecord and hands it to the view model's
 * updateRecord or addRecord with a RecordUpdatedHandler. All state is read from and written to the
 * owner dialog, including the isSaving flag.
 */
package app.statistics2

import android.view.View
import androidx.core.view.isVisible
import common.ToastUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.SuckRecord
import kotlin.math.roundToInt

/**
 * Click handler of the record dialog; [action] selects which view it serves.
 */
class RecordDialogClickListener(
    val owner: AddRecordSheetDialog,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Action 0 does nothing itself and hands the decision to owner.confirmDiscard.
            0 -> {
                owner.confirmDiscard()
            }

            // Action 1 serves the date panel. It passes true when that panel is shown and false
            // when it is hidden, while the end-time and duration panels always get true, so
            // repeated taps alternate the date panel.
            1 -> {
                if (owner.llDateP.isVisible) {
                    owner.toggleDatePanel(true)
                } else {
                    owner.toggleDatePanel(false)
                }
                owner.toggleDurationPanel(true)
                owner.toggleEndTimePanel(true)
                owner.hideKeyboard()
            }

            // Action 2 follows the same pattern for the end-time panel, keyed on the visibility of
            // flEndTimeP.
            2 -> {
                if (owner.flEndTimeP.isVisible) {
                    owner.toggleEndTimePanel(true)
                } else {
                    owner.toggleEndTimePanel(false)
                }
                owner.toggleDurationPanel(true)
                owner.toggleDatePanel(true)
                owner.hideKeyboard()
            }

            3 -> {
                // Minutes since midnight from the pickers. In 24-hour mode the hour value is one
                // above the hour, so value 15 with 30 minutes gives (15-1)*60+30 = 870. In 12-hour
                // mode value 24 counts as hour 0, so 24 and 5 gives 5, and any other value is used
                // as is.
                val endTimeMinutes = (if (owner.is24HourFormat()) {
                    ((owner.endTimeHourPicker.value - 1) * 60)
                } else {
                    ((if (owner.endTimeHourPicker.value == 24) 0 else owner.endTimeHourPicker.value) * 60)
                }) + (owner.endTimeMinutesPicker.value)

                val endTimeText = ToastUtils.formatTime(endTimeMinutes, true)
                // Joins the dialog date and the formatted end time and parses them with the
                // dialog's date pattern, giving a timestamp to compare against the current clock.
                val endTimeMillis = ToastUtils.parseTime("${owner.dateString} $endTimeText", "${owner.datePattern} hh:mm")
                // An end time in the future is rejected
                var inFuture = endTimeMillis > ToastUtils.currentTimeMillis()
                if (inFuture) {
                    val str: String = owner.getString(R.string.end_time_tip)

                    ToastUtils.showToast(str)
                }

                // isSaving blocks a second save from repeated taps. It is set before the save and
                // is never cleared here.
                if (!inFuture && !owner.isSaving) {
                    owner.isSaving = true
                } else {
                    return
                }
                // Duration text is read as "minutes:seconds", so "12:05" gives 12*60+5 = 725
                // seconds. Text without exactly one colon gives 0.
                val split = owner.tvDurationValue.text.toString().split(":")
                val totalSeconds = (if (split.size == 2) {
                    (split[0].toInt() * 60) + split[1].toInt()
                } else {
                    0
                })
                // The stored date is parsed with the fixed "yyyy-MM-dd" pattern rather than
                // owner.datePattern.
                val date = ToastUtils.parseDateToSeconds(owner.dateString, "yyyy-MM-dd")
                // Recomputes the same minutes-since-midnight value as endTimeMinutes above, and
                // this value is what gets stored.
                val endTime = (if (owner.is24HourFormat()) {
                    ((owner.endTimeHourPicker.value - 1) * 60)
                } else {
                    ((if (owner.endTimeHourPicker.value == 24) 0 else owner.endTimeHourPicker.value) * 60)
                }) + (owner.endTimeMinutesPicker.value)
                // A comma decimal separator is accepted by swapping it for a dot, so "12,5" reads
                // as 12.5. Blank or unparsable text yields 0.
                val leftVol =
                    if (owner.etLeft.text.isNullOrBlank()) {
                        0f
                    } else {
                        try {
                            owner.etLeft.text.toString().replace(",", ".").toFloat()
                        } catch (ignored: Exception) {
                            0f
                        }
                    }
                val rightVol =
                    if (owner.etRight.text.isNullOrBlank()) {
                        0f
                    } else {
                        try {
                            owner.etRight.text.toString().replace(",", ".").toFloat()
                        } catch (ignored: Exception) {
                            0f
                        }
                    }
                // Volumes entered in fluid ounces are stored in millilitres, rounded to two decimals
                val left = if (owner.unitType == 1) {
                    (leftVol * 29.5735f * 100).roundToInt() / 100f
                } else {
                    leftVol
                }
                val right = if (owner.unitType == 1) {
                    (rightVol * 29.5735f * 100).roundToInt() / 100f
                } else {
                    rightVol
                }

                // When the dialog holds an existing record, it is copied with the new values, so
                // fields not listed here keep their stored values. Otherwise a new record is built
                // from the owner's device name and addresses. Both paths pass
                // RecordUpdatedHandler(owner) as the callback.
                val currentRecord = owner.suckRecord
                if (currentRecord != null) {
                    val updatedRecord = currentRecord.copy(
                        left = left,
                        right = right,
                        date = date,
                        endTime = endTime,
                        totalTime = totalSeconds
                    )
                    owner.viewModel.value.updateRecord(
                        updatedRecord,
                        RecordUpdatedHandler(owner)
                    )
                } else {

                    val record = SuckRecord(
                        deviceName = owner.deviceName,
                        leftMacAddress = owner.leftDeviceAddress,
                        rightMacAddress = owner.rightDeviceAddress,
                        left = left,
                        right = right,
                        date = date,
                        endTime = endTime,
                        totalTime = totalSeconds
                    )

                    owner.viewModel.value.addRecord(
                        record,
                        RecordUpdatedHandler(owner)
                    )
                }
            }

            // Actions 4 and 5 behave identically: hide the keyboard and pass true to all three
            // panel toggles.
            4 -> {
                owner.hideKeyboard()
                owner.toggleDurationPanel(true)
                owner.toggleEndTimePanel(true)
                owner.toggleDatePanel(true)
            }

            5 -> {
                owner.hideKeyboard()
                owner.toggleDurationPanel(true)
                owner.toggleEndTimePanel(true)
                owner.toggleDatePanel(true)
            }

            else -> {
                // Any remaining action code toggles the duration panel in the same way, keyed on
                // the visibility of flDurationP.
                if (owner.flDurationP.isVisible) {
                    owner.toggleDurationPanel(true)
                } else {
                    owner.toggleDurationPanel(false)
                }
                owner.toggleDatePanel(true)
                owner.toggleEndTimePanel(true)
                owner.hideKeyboard()
            }
        }
    }
}
