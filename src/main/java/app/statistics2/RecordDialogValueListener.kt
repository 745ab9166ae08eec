/*
 * Keeps the record dialog in step with its NumberPickers, with each instance bound to one picker
 * by its action code. The duration pickers recompute owner.duration in seconds and refresh
 * tvDurationValue. The end-time pickers keep the hour and AM/PM pickers consistent and refresh the
 * end-time text. The year, month and day pickers run their coroutine through owner.launchUpdate.
 */
package app.statistics2

import androidx.core.view.isVisible
import common.ToastUtils
import com.shawnlin.numberpicker.NumberPicker

/**
 * Value listener of the record dialog's pickers; [action] selects which picker it serves.
 */
class RecordDialogValueListener(
    val owner: AddRecordSheetDialog,
    val action: Int
) : NumberPicker.OnValueChangeListener {

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        when (action) {
            // Minutes picker: the duration is the new minutes times 60 plus the seconds picker, so
            // 3 and 20 give 200 seconds.
            0 -> {
                owner.duration =
                    newVal * 60 + owner.durationSecondsTimePicker.value
                owner.tvDurationValue.setText(ToastUtils.formatTime(owner.duration, false))
            }

            // Seconds picker: the same sum taken from the other side, so the new seconds plus the
            // minutes picker times 60.
            1 -> {
                owner.duration =
                    newVal + owner.durationMinutesTimePicker.value * 60
                owner.tvDurationValue.setText(ToastUtils.formatTime(owner.duration, false))
            }

            // The AM/PM picker shifts the hour picker by 12 in either direction: value 1 (AM)
            // subtracts 12 and any other value (PM) adds 12.
            2 -> {
                if (newVal == 1) {
                    owner.endTimeHourPicker.value -= 12
                } else {
                    owner.endTimeHourPicker.value += 12
                }
                owner.updateEndTimeText()
            }

            3 -> {
                // The hour picker sets AM/PM only when that picker is shown. Hours 12 to 23 select
                // 2, while 24 and values below 12 select 1, so 15 selects 2 and 24 selects 1.
                if (owner.endTimeAPMPicker.isVisible) {
                    if (newVal != 24 && newVal >= 12) {
                        owner.endTimeAPMPicker.value = 2
                    } else {
                        owner.endTimeAPMPicker.value = 1
                    }
                }
                owner.updateEndTimeText()
            }

            4 -> {
                owner.updateEndTimeText()
            }

            5 -> {
                owner.launchUpdate { yearPickedCoroutine(owner, newVal) }
            }

            6 -> {
                owner.launchUpdate { monthPickedCoroutine(owner, newVal) }
            }

            else -> {
                owner.launchUpdate { dayPickedCoroutine(owner) }
            }
        }
    }
}
