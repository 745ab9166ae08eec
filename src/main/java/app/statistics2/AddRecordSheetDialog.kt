/*
 * Builds a bottom sheet whose pickers and two text fields put together one record, seeded from
 * suckRecord or from the current time and the arguments. onCreate reads the arguments and the
 * capacity unit. It must run before onViewCreated, because the unit sets both the field labels and
 * inputMaxValue. onViewCreated then fills every picker and wires listeners that call back into the
 * update methods here. The date and end-time texts are recomputed from picker values each time
 * rather than kept apart. Each amount field goes through AmountInputFilter before an edit lands
 * and DecimalTextWatcher after it, and both read unitType, inputMaxValue and decimalSeparator from
 * this sheet.
 */
package app.statistics2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.custom.DialogShowListener
import app.ui.DismissableBottomSheet
import app.ui.binding.RecordSheetBinding
import app.veldavel.CapacityUnitUtils
import app.veldavel.TextFormatUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import com.shawnlin.numberpicker.NumberPicker
import common.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.DateFormatter
import java.text.DateFormatSymbols
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import common.showToast

/**
 * The sheet that records a session, or edits a record ([suckRecord]): date, end time and duration
 * (each with a picker panel) and the left and right amounts in the capacity unit. The arguments
 * leftDeviceAddress, rightDeviceAddress, deviceName, title and duration (seconds) fill a new
 * record. Save stores it through [RecordViewModel] and then calls [onSavedCallback], or closes the
 * sheet; close and back discard it through [onDiscardCallback], or close it. [onDismissCallback]
 * hears the sheet go.
 */
class AddRecordSheetDialog : DismissableBottomSheet() {
    /**
     * Set from the arguments in onCreate; a missing key leaves an empty string.
     */
    var leftDeviceAddress = ""
    var rightDeviceAddress = ""
    var deviceName = ""
    var title = ""

    /** The session's length in seconds. */
    var duration = 0

    /** The record to edit; null adds a new one. */
    var suckRecord: SuckRecord? = null

    /** Set while a save runs, so repeated taps save once. */
    var isSaving = false
    /**
     * Both receive this sheet; when one is null the sheet dismisses itself instead, as
     * confirmDiscard, RecordUpdatedHandler and SaveResultHandler do.
     */
    var onDiscardCallback: ((AddRecordSheetDialog) -> Unit)? = null
    var onSavedCallback: ((AddRecordSheetDialog) -> Unit)? = null
    var onDismissCallback: (() -> Unit)? = null

    /**
     * Scoped to the activity's ViewModelStore, so this sheet shares one RecordViewModel with the
     * activity and anything else using that store. The factory runs only when the store holds
     * none. The first access needs the fragment attached, because both providers call
     * requireActivity.
     */
    val viewModel: Lazy<RecordViewModel> = createViewModelLazy(
        RecordViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityCreationExtrasProvider(this)
    ) { RecordViewModelFactory(requireActivity().application) }

    /** The capacity unit: 0 ml, 1 fl oz. */
    var unitType = 0

    /** The largest amount a side takes, in the capacity unit. */
    var inputMaxValue = MAX_ML
    /**
     * Taken from the default locale when the sheet is built, e.g. '.' or ','; AmountInputFilter
     * appends it after a leading zero.
     */
    val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator

    /** The picked date, in [datePattern]. */
    var dateString = ""
    val datePattern = "yyyy-MM-dd"
    /**
     * This year, read once at construction; it tops the year picker and marks the year in which
     * months and days are capped.
     */
    val maxYear = Calendar.getInstance().get(Calendar.YEAR)

    /** This month, 1 to 12. */
    val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

    /**
     * Set in onCreateView; the view getters below throw until then.
     */
    lateinit var binding: RecordSheetBinding
    val etLeft: EditText get() = binding.etLeft
    val etRight: EditText get() = binding.etRight
    val tvDurationValue: TextView get() = binding.tvDurationValue
    val llDateP: View get() = binding.llDateP
    val flEndTimeP: View get() = binding.flEndTimeP
    val flDurationP: View get() = binding.flDurationP
    val yearPicker: NumberPicker get() = binding.yearPicker
    val monthPicker: NumberPicker get() = binding.monthPicker
    val dayPicker: NumberPicker get() = binding.dayPicker
    val durationMinutesTimePicker: NumberPicker get() = binding.durationMinutesTimePicker
    val durationSecondsTimePicker: NumberPicker get() = binding.durationSecondsTimePicker
    val endTimeHourPicker: NumberPicker get() = binding.endTimeHourPicker
    val endTimeMinutesPicker: NumberPicker get() = binding.endTimeMinutesPicker
    val endTimeAPMPicker: NumberPicker get() = binding.endTimeAPMPicker

    /**
     * Labels for month values 1 to 12, in that order.
     */
    private val monthResIds = arrayOf(
        R.string.month1, R.string.month2, R.string.month3, R.string.month4, R.string.month5, R.string.month6,
        R.string.month7, R.string.month8, R.string.month9, R.string.month10, R.string.month11, R.string.month12
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here, before onCreateDialog builds the dialog, so the style applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FlatBottomSheetDialogStyle)
        // Keys missing from the bundle take empty or zero defaults; with no bundle the fields keep
        // their initial values.
        arguments?.let { args ->
            leftDeviceAddress = args.getString("leftDeviceAddress", "")
            rightDeviceAddress = args.getString("rightDeviceAddress", "")
            deviceName = args.getString("deviceName", "")
            title = args.getString("title", "")
            duration = args.getInt("duration", 0)
        }
        unitType = CapacityUnitUtils.getCapacityUnit(requireContext())
        // 500 for ml, 17 for any other unit value.
        inputMaxValue = if (unitType == 0) MAX_ML else MAX_OZ
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Opens fully and, with skipCollapsed, hides without stopping at the peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            // Key events, such as back, go to RecordDialogKeyListener with this sheet.
            setOnKeyListener(RecordDialogKeyListener(this@AddRecordSheetDialog))
            setOnShowListener(DialogShowListener(this, 0))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecordSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val record = suckRecord
        binding.tvTitle.text = title
        // One listener class serves every row; the number given with each view tells them apart.
        binding.tvClose.setOnClickListener(RecordDialogClickListener(this, 0))
        binding.llDate.setOnClickListener(RecordDialogClickListener(this, 1))
        binding.llEndTime.setOnClickListener(RecordDialogClickListener(this, 2))
        binding.tvSave.setOnClickListener(RecordDialogClickListener(this, 3))
        binding.root.setOnClickListener(RecordDialogClickListener(this, 4))
        binding.llAmounts.setOnClickListener(RecordDialogClickListener(this, 5))
        binding.llDuration.setOnClickListener(RecordDialogClickListener(this, 6))

        // Amounts are typed and shown in the capacity unit; they are stored in ml.
        val unit = getString(if (unitType == 0) R.string.ml else R.string.oz)
        binding.tvUnitL.text = unit
        binding.tvUnitR.text = unit
        if (record != null) {
            // Stored ml values are shown as they are in ml or converted to fl oz, then formatted.
            etLeft.setText(TextFormatUtils.formatDecimal(if (unitType == 0) record.left else TextFormatUtils.mlToFlOz(record.left)))
            etRight.setText(TextFormatUtils.formatDecimal(if (unitType == 0) record.right else TextFormatUtils.mlToFlOz(record.right)))
        }
        for (et in arrayOf(etLeft, etRight)) {
            // This assignment replaces any filters the layout set on the field. Each field gets
            // its own watcher and its own flag, so a rewrite in one field never blocks the other.
            et.filters = arrayOf(AmountInputFilter(et, this))
            et.addTextChangedListener(DecimalTextWatcher(Ref.BooleanRef(), et, this))
            et.setOnEditorActionListener(EditorActionListener(this))
        }

        // Date: from 2020 up to today.
        val date = Calendar.getInstance()
        // Stored dates are in seconds; Calendar takes milliseconds.
        if (record != null) date.timeInMillis = record.date * 1000
        yearPicker.minValue = MIN_YEAR
        yearPicker.maxValue = maxYear
        yearPicker.value = date.get(Calendar.YEAR)
        yearPicker.wrapSelectorWheel = false
        refreshMonthLabels()
        monthPicker.minValue = 1
        // In this year later months are cut: if today is in month 5, the picker ends at 5.
        monthPicker.maxValue = if (yearPicker.value == maxYear) currentMonth else 12
        monthPicker.value = date.get(Calendar.MONTH) + 1
        monthPicker.wrapSelectorWheel = false
        dayPicker.minValue = 1
        // The day range is set before the day value, so the day is held to the right month; e.g.
        // February 2023 ends at 28.
        updateDayRange(yearPicker.value, monthPicker.value)
        dayPicker.value = date.get(Calendar.DAY_OF_MONTH)
        dayPicker.wrapSelectorWheel = false
        // Called again because updateDayRange wrote the text before the day was set.
        updateDateText()
        yearPicker.setOnValueChangedListener(RecordDialogValueListener(this, 5))
        monthPicker.setOnValueChangedListener(RecordDialogValueListener(this, 6))
        dayPicker.setOnValueChangedListener(RecordDialogValueListener(this, 7))

        // End time: the hour picker runs 1..24, read as value - 1 in 24-hour mode and as the hour
        // (24 for midnight) in 12-hour mode, where the AM/PM picker (1 AM, 2 PM) shifts it by 12.
        val h24 = is24HourFormat()
        // endMinute counts minutes since midnight: 14:35 gives 875, so hour 14 and minute 35.
        val endMinute = record?.endTime ?: (Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) })
        val hour = endMinute / 60
        endTimeHourPicker.minValue = 1
        endTimeHourPicker.maxValue = 24
        // Value v shows v - 1 in 24-hour mode (1 → "00", 24 → "23") and the clock hour in 12-hour
        // mode (12 and 24 → "12", 13 → "1").
        endTimeHourPicker.displayedValues = (1..24).map {
            if (h24) String.format(Locale.US, "%02d", it - 1) else (if (it % 12 == 0) 12 else it % 12).toString()
        }.toTypedArray()
        endTimeHourPicker.wrapSelectorWheel = true
        // Hour 14 becomes value 15 in 24-hour mode and 14 in 12-hour mode; midnight (hour 0)
        // becomes 1 or 24.
        endTimeHourPicker.value = if (h24) hour + 1 else if (hour == 0) 24 else hour
        endTimeMinutesPicker.minValue = 0
        endTimeMinutesPicker.maxValue = 59
        endTimeMinutesPicker.setFormatter { String.format(Locale.US, "%02d", it) }
        endTimeMinutesPicker.value = endMinute % 60
        endTimeAPMPicker.minValue = 1
        endTimeAPMPicker.maxValue = 2
        // The locale's AM and PM names, so value 1 is AM and 2 is PM.
        endTimeAPMPicker.displayedValues = DateFormatSymbols.getInstance().amPmStrings
        // Hours 12 to 23 start on PM, and 0 to 11 on AM.
        endTimeAPMPicker.value = if (hour in 12..23) 2 else 1
        endTimeAPMPicker.visibility = if (h24) View.GONE else View.VISIBLE
        endTimeAPMPicker.setOnValueChangedListener(RecordDialogValueListener(this, 2))
        endTimeHourPicker.setOnValueChangedListener(RecordDialogValueListener(this, 3))
        endTimeMinutesPicker.setOnValueChangedListener(RecordDialogValueListener(this, 4))
        updateEndTimeText()

        // Duration in minutes and seconds.
        if (record != null) duration = record.totalTime
        durationMinutesTimePicker.minValue = 0
        durationMinutesTimePicker.maxValue = MAX_MINUTES
        // e.g. 754 seconds → 12 minutes and 34 seconds.
        durationMinutesTimePicker.value = duration / 60
        durationSecondsTimePicker.minValue = 0
        durationSecondsTimePicker.maxValue = 59
        durationSecondsTimePicker.setFormatter { String.format(Locale.US, "%02d", it) }
        durationSecondsTimePicker.value = duration % 60
        durationMinutesTimePicker.setOnValueChangedListener(RecordDialogValueListener(this, 0))
        durationSecondsTimePicker.setOnValueChangedListener(RecordDialogValueListener(this, 1))
        tvDurationValue.text = ToastUtils.formatTime(duration, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog is gone, whichever way it was closed.
        onDismissCallback?.invoke()
    }

    /** Drops the record: the owner's discard callback runs, or the sheet closes. */
    fun confirmDiscard() {
        // A set callback returns Unit, which is not null, so dismissSafely runs only when no
        // callback is set.
        onDiscardCallback?.invoke(this) ?: dismissSafely()
    }

    fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Clearing focus also makes AmountInputFilter let later changes pass, since it only vets
        // the focused field.
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
        etLeft.clearFocus()
        etRight.clearFocus()
    }

    /** Shows ([collapse] false) or hides the picker panel under its row. */
    fun toggleDatePanel(collapse: Boolean) {
        llDateP.visibility = if (collapse) View.GONE else View.VISIBLE
    }

    /**
     * Same as toggleDatePanel, for the end-time pickers.
     */
    fun toggleEndTimePanel(collapse: Boolean) {
        flEndTimeP.visibility = if (collapse) View.GONE else View.VISIBLE
    }

    /**
     * Same again, for the duration pickers.
     */
    fun toggleDurationPanel(collapse: Boolean) {
        flDurationP.visibility = if (collapse) View.GONE else View.VISIBLE
    }

    /**
     * Reads the phone setting on each call. The hour labels built in onViewCreated do not follow a
     * later change, but updateEndTimeText does.
     */
    fun is24HourFormat(): Boolean = android.text.format.DateFormat.is24HourFormat(requireContext())

    /** Shows the end time the pickers hold, in the phone's 12- or 24-hour form. */
    fun updateEndTimeText() {
        // Maps the picker value to 0..23. In 24-hour mode value 15 → 14; in 12-hour mode value 24
        // → 0 and the others stay, e.g. 14 → 14.
        val hour = if (is24HourFormat()) endTimeHourPicker.value - 1 else endTimeHourPicker.value % 24
        // Today's date with the picked hour and minute; only the time part is formatted.
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, endTimeMinutesPicker.value)
        }
        binding.tvEndTimeValue.text = android.text.format.DateFormat.getTimeFormat(requireContext()).format(time.time)
    }

    /** The day picker ends at the month's last day, or at today in this month. */
    fun updateDayRange(year: Int, month: Int) {
        // Day 1 keeps set() from rolling over into the next month; e.g. 2024, month 2 gives 29
        // days and 2023 gives 28.
        val days = Calendar.getInstance().apply { set(year, month - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        // In this month of this year the last day that can be picked is today.
        dayPicker.maxValue = if (year == maxYear && month == currentMonth) {
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        } else days
        updateDateText()
    }

    /** The month picker's labels: the twelve month names, whatever range it has. */
    fun refreshMonthLabels() {
        // Applied again after the month range changes; value 1 shows the first name.
        monthPicker.displayedValues = monthResIds.map { getString(it) }.toTypedArray()
    }

    /** Takes [dateString] from the date pickers and shows the date. */
    fun updateDateText() {
        // Locale.US keeps ASCII digits, so the string matches datePattern when parsed back; e.g.
        // 2024, 3, 7 → "2024-03-07".
        dateString = String.format(Locale.US, "%04d-%02d-%02d", yearPicker.value, monthPicker.value, dayPicker.value)
        binding.tvDateValue.text =
            DateFormatter.formatDate(requireContext(), ToastUtils.parseTime(dateString, datePattern), 3)
    }

    fun launchUpdate(block: suspend CoroutineScope.() -> Unit) {
        // lifecycleScope runs on the main thread and is cancelled when the sheet is destroyed, so
        // the blocks may touch views.
        lifecycleScope.launch(block = block)
    }

    /**
     * 小数点输入监听器
     */
    class DecimalTextWatcher(
        private val updating: Ref.BooleanRef,
        private val editText: EditText,
        private val dialog: AddRecordSheetDialog
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Rewrites the field to the normalised amount after each change. Each s.replace fires this
         * method again, so updating makes the nested call return at once.
         */
        override fun afterTextChanged(s: Editable?) {
            if (updating.element || s.isNullOrEmpty()) return
            val text = s.toString()
            updating.element = true
            try {
                // 处理单独的小数点
                if (text == ".") {
                    // A lone separator becomes "0." or "0," with the cursor after it.
                    s.replace(0, s.length, "0.")
                    editText.setSelection(2)
                    return
                } else if (text == ",") {
                    s.replace(0, s.length, "0,")
                    editText.setSelection(2)
                    return
                }
                // Comma and dot both read as the decimal point: "12,5" → 12.5. Text that is no
                // number throws, is caught below, and is left as typed.
                val value = text.replace(",", ".").toDouble()
                // Above the cap the field is set to the cap itself: 520 in ml becomes "500" with a
                // toast.
                if (value > dialog.inputMaxValue) {
                    val resId = if (dialog.unitType == 0) R.string.max_ml_input_tip else R.string.max_oz_input_tip
                    showToast(dialog.getString(resId, dialog.inputMaxValue))
                    val maxValueStr = dialog.inputMaxValue.toString()
                    s.replace(0, s.length, maxValueStr)
                    editText.setSelection(maxValueStr.length)
                    return
                }
                // Splits at the first separator and keeps it with the decimals: "007.5" → "007"
                // and ".5".
                val separatorIndex = text.indexOfAny(charArrayOf('.', ','))
                var integerPart = if (separatorIndex != -1) text.substring(0, separatorIndex) else text
                val decimalPart = if (separatorIndex != -1) text.substring(separatorIndex) else ""
                // Leading zeros go: "007.5" → "7.5", "000" → "0".
                if (integerPart.length > 1 && integerPart.startsWith("0")) {
                    val nonZeroStartIndex = integerPart.indexOfFirst { it != '0' }
                    val newIntegerPart = if (nonZeroStartIndex != -1) {
                        integerPart.substring(nonZeroStartIndex)
                    } else "0"
                    val result = newIntegerPart + decimalPart
                    s.replace(0, s.length, result)
                    editText.setSelection(result.length)
                    integerPart = newIntegerPart
                }
                // Unless the text starts with "0.00" or "0,00" and is longer than that, decimals
                // are cut to two digits, since the part holds the separator plus two: "3.456" →
                // "3.45".
                if ((text == "0.00" || !text.startsWith("0.00")) &&
                    (text == "0,00" || !text.startsWith("0,00"))) {
                    if (decimalPart.length > 3) {
                        val truncatedDecimalPart = decimalPart.substring(0, 3)
                        val result = integerPart + truncatedDecimalPart
                        s.replace(0, s.length, result)
                        editText.setSelection(result.length)
                    }
                    return
                }

                // Text such as "0.005" gets here. The digits after the separator are read as a
                // number (5), and the field becomes formatDecimal of it if that is above zero;
                // otherwise it becomes "0.00" or "0,00", by the separator used.
                val numberValue = try {
                    if (separatorIndex != -1) {
                        text.substring(separatorIndex + 1).toFloat()
                    } else 0.0f
                } catch (e: Exception) {
                    0.0f
                }
                val result = if (text.indexOf(',') >= 0) {
                    if (numberValue > 0) {
                        TextFormatUtils.formatDecimal(numberValue)
                    } else {
                        "0,00"
                    }
                } else {
                    if (numberValue > 0) TextFormatUtils.formatDecimal(numberValue) else "0.00"
                }
                s.replace(0, s.length, result)
                editText.setSelection(result.length)
            } catch (e: NumberFormatException) {
            } finally {
                // Runs on every return, so the next user edit is checked again.
                updating.element = false
            }
        }
    }


    /**
     * Gives createViewModelLazy the activity's store at the time of first access.
     */
    class ActivityViewModelStoreProvider(val fragment: Fragment) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }
    /**
     * The activity's default extras, read the same way.
     */
    class ActivityCreationExtrasProvider(val fragment: Fragment) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            return fragment.requireActivity().defaultViewModelCreationExtras
        }
    }

    /**
     * The two suspend functions below change pickers, so they need the main thread; launchUpdate's
     * lifecycleScope gives that.
     */
    companion object {
        /**
         * Lowest year the year picker offers.
         */
        private const val MIN_YEAR = 2020
        /**
         * Top of the duration minutes picker.
         */
        private const val MAX_MINUTES = 120
        /**
         * Amount caps per side, in ml and in fl oz.
         */
        private const val MAX_ML = 500
        private const val MAX_OZ = 17

        /** The year picker moved: the month and day ranges follow it. */
        suspend fun updateYearInBackground(dialog: AddRecordSheetDialog, year: Int) = handleYearChangeCoroutine(dialog, year)

        /** The month picker moved: the day range follows it. */
        suspend fun updateMonthInBackground(dialog: AddRecordSheetDialog, month: Int) = handleMonthChangeCoroutine(dialog, month)
    }
}
