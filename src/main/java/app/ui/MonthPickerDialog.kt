/*
 * A bottom-sheet dialog for choosing a year and a month with two NumberPickers. onCreate reads the
 * fragment arguments into selectedYear, selectedMonth, title and the range limits. onCreateDialog
 * sets up the window. onViewCreated builds the pickers from those fields, puts the columns in an
 * order that depends on the saved language, and sets the dim level from the theme. Months are
 * 1-based throughout, and when maxCurrentMonth is set no month after the current one can be
 * chosen. The close and confirm buttons pass this fragment to DialogButtonClickListener with modes
 * 0 and 1.
 */
package app.ui

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import app.veldavel.LocaleUtils
import app.custom.DialogShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rentelio.veldavel.R
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

class MonthPickerDialog : BottomSheetDialogFragment() {

    lateinit var yearPicker: NumberPicker
    lateinit var monthPicker: NumberPicker

    // Current time information
    val thisYear: Int
    val thisMonth: Int

    init {
        val now = Calendar.getInstance()
        thisYear = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12, the same scale used by the month
        // picker values and by monthResIds.
        thisMonth = now.get(Calendar.MONTH) + 1
    }

    /**
     * When true, the year range ends at thisYear, and in thisYear the month picker stops at
     * thisMonth.
     */
    var maxCurrentMonth = false

    val defaultYear = thisYear
    val minYear = 2020
    /**
     * Number of years after thisYear that can be picked when maxCurrentMonth is false: with the
     * default 10, the last year is thisYear + 10.
     */
    var maxYearOffset = 10

    // Selected values
    var selectedYear = defaultYear
    /**
     * 1-based month, used directly as the month picker value.
     */
    var selectedMonth = 1

    var title: String = ""

    var onMonthSelected: ((Int, Int) -> Unit)? = null

    /**
     * Indexed by month - 1, so month 1 reads R.string.month1 and month 12 reads R.string.month12.
     */
    val monthResIds = arrayOf(
        R.string.month1, R.string.month2, R.string.month3,
        R.string.month4, R.string.month5, R.string.month6, R.string.month7,
        R.string.month8, R.string.month9, R.string.month10, R.string.month11,
        R.string.month12
    )
    /**
     * Language codes compared with the saved language; for these, the layout's column order is
     * kept.
     */
    val cjkLanguages = setOf("zh", "ja", "ko")

    private companion object {
        private const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FlatBottomSheetDialogStyle)

        // Without arguments, the defaults stay in place: the current year and month 1.
        arguments?.let { args ->
            maxCurrentMonth = args.getBoolean("isMaxCurrentMonth", false)
            maxYearOffset = args.getInt("beforeOrAfterMaxYear", 10)
            selectedYear = args.getInt("current_year", thisYear)

            // getInt gives 0 for a missing key, so an absent or non-positive month falls to the
            // else branch: the current month in the current year, otherwise month 1.
            if (args.getInt("current_month") > DEFAULT_INDEX) {
                selectedMonth = args.getInt("current_month")
                // With the cap on, a requested month later than thisMonth in the current year is
                // lowered to thisMonth.
                if (maxCurrentMonth && selectedYear == thisYear && selectedMonth > thisMonth) {
                    selectedMonth = thisMonth
                }
            } else {
                if (selectedYear == thisYear) {
                    selectedMonth = thisMonth
                } else {
                    selectedMonth = 1
                }
            }

            title = args.getString("title", "")
        }
    }

    /**
     * The window may draw outside its normal limits and has its padding cleared before the show
     * listener is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            (this as BottomSheetDialog).window?.let { window ->
                window.decorView.fitsSystemWindows = false
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
                window.decorView.setPadding(0, DEFAULT_INDEX, DEFAULT_INDEX, DEFAULT_INDEX)
                this.setOnShowListener(DialogShowListener(this,2))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_month_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(DialogButtonClickListener(this, DEFAULT_INDEX))

        // Year picker
        yearPicker = view.findViewById(R.id.yearPicker)
        yearPicker.wrapSelectorWheel = false
        // monthPicker is assigned further down; this listener only runs on user scrolling, after
        // setup has finished.
        yearPicker.setOnValueChangedListener { _, _, newYear ->
            // In the current year no later month can be picked; the labels follow the new range.
            val maxMonth = if (maxCurrentMonth && newYear == thisYear) thisMonth else 12
            // Labels are cleared first, then the range is changed, then labels for months
            // 1..maxMonth are built, e.g. only 1..thisMonth in a capped current year.
            monthPicker.displayedValues = null
            monthPicker.maxValue = maxMonth
            monthPicker.displayedValues = (1..maxMonth).map { getString(monthResIds[it - 1]) }.toTypedArray()
        }

        // Month picker
        monthPicker = view.findViewById(R.id.monthPicker)
        monthPicker.wrapSelectorWheel = false

        // Confirm button
        val tvOk = view.findViewById<TextView>(R.id.tvOk)
        tvOk.setOnClickListener(DialogButtonClickListener(this, 1))
        // Outside CJK languages the month column is moved in front of the year column
        context?.let { ctx ->
            val currentLang = LocaleUtils.getSavedLanguage(ctx)
            val isCjkLanguage = cjkLanguages.contains(currentLang)
            if (!isCjkLanguage) {
                val llDate = view.findViewById<LinearLayoutCompat>(R.id.ll_date)
                llDate?.let {
                    // The view is removed before it is re-added at index 0, because a view can
                    // have only one parent.
                    it.removeView(monthPicker)
                    it.addView(monthPicker, DEFAULT_INDEX)
                }
            }
        }


        // Initialize year values
        val maxYear = if (maxCurrentMonth) thisYear else thisYear + maxYearOffset
        // The year range ends at thisYear when capped, otherwise at thisYear + maxYearOffset. Each
        // year's label is R.string.record_year formatted with that year.
        yearPicker.minValue = minYear
        yearPicker.maxValue = maxYear
        yearPicker.value = selectedYear

        yearPicker.displayedValues = (minYear..maxYear)
            .map { getString(R.string.record_year, it) }
            .toTypedArray()
        yearPicker.wrapSelectorWheel = false

        monthPicker.minValue = 1
        // Uses the same cap rule as the year listener, here applied to the initially selected
        // year.
        if (maxCurrentMonth) {
            if (selectedYear == thisYear) monthPicker.maxValue = thisMonth else monthPicker.maxValue = 12
        } else {
            monthPicker.maxValue = 12
        }

        monthPicker.displayedValues = (monthPicker.minValue..monthPicker.maxValue).map {
            getString(monthResIds[it - 1])
        }.toTypedArray()

        // The value is set after the range and labels, so it is checked against the final bounds.
        monthPicker.value = selectedMonth
        monthPicker.wrapSelectorWheel = false


        (dialog as BottomSheetDialog).let { dialog ->
            dialog.findViewById<View>(com.rentelio.veldavel.R.id.design_bottom_sheet)?.apply {
                // Makes the bottom-sheet container transparent.
                setBackgroundColor(Color.TRANSPARENT)
            }
            // On Android Q and later, the night-mode bits of the configuration decide the theme.
            // Earlier versions read the is_light_theme resource. A light theme gets a dim of 0.3
            // and a dark theme 0.48.
            val isLightTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_NO
            } else {
                resources.getBoolean(R.bool.is_light_theme)
            }
            if (isLightTheme) {
                dialog.window?.setDimAmount(0.3f)
            } else {
                dialog.window?.setDimAmount(0.48f)
            }
        }
    }
}
