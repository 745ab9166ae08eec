/*
 * A bottom-sheet dialog that shows one NumberPicker over a string array. onCreate reads the
 * options, title and a 0-based current_index from the arguments, and stores the index as a 1-based
 * selectedIndex. onViewCreated maps picker values 1..options.size onto the options and keeps
 * selectedIndex in step with the wheel. The close and OK buttons use DialogClickListener with
 * modes 0 and 1; mode 1 reads options and selectedIndex from this fragment and calls
 * onValueSelected and onValueSelectedWithIndex.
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
import androidx.fragment.app.DialogFragment
import app.custom.DialogShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rentelio.veldavel.R
import com.shawnlin.numberpicker.NumberPicker

class SinglePickerDialog : BottomSheetDialogFragment() {

    var options: Array<String> = emptyArray()
    /**
     * 1-based position in options, matching the picker's value range.
     */
    var selectedIndex = 1
    var title: String = ""

    // Kotlin function type as callback
    var onValueSelected: ((String) -> Unit)? = null
    /**
     * Receives the chosen string together with its 0-based index.
     */
    var onValueSelectedWithIndex: ((String, Int) -> Unit)? = null

    private companion object {
        private const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FlatBottomSheetDialogStyle)

        arguments?.let {
            // Converts the 0-based argument to a picker value: current_index 2 becomes 3. A
            // missing key gives 0, which selects the first option.
            selectedIndex = it.getInt("current_index") + 1
            title = it.getString("title", "")
            // If no array was passed, the existing (initially empty) options are kept.
            options = it.getStringArray("options_data") ?: options
        }
    }

    /**
     * Window setup is the same as in MonthPickerDialog; only the show listener's second argument
     * differs.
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
                this.setOnShowListener(DialogShowListener(this,3))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_single_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(DialogClickListener(this, DEFAULT_INDEX))
        // Values run from 1 to options.size and each value shows options[value - 1], so three
        // options give values 1..3.
        view.findViewById<NumberPicker>(R.id.timePicker).apply {
            minValue = 1
            maxValue = options.size
            displayedValues = options
            value = selectedIndex
            wrapSelectorWheel = false
            // Keeps selectedIndex current so the OK listener reports the option that is on screen.
            setOnValueChangedListener { _, _, newVal -> selectedIndex = newVal }
        }

        view.findViewById<TextView>(R.id.tvOk).setOnClickListener(DialogClickListener(this, 1))


        (dialog as BottomSheetDialog).let { dialog ->
            dialog.findViewById<View>(com.rentelio.veldavel.R.id.design_bottom_sheet)?.apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
            // On Android Q and later, the night-mode bits decide the theme; earlier versions read
            // is_light_theme. A light theme gets a dim of 0.3 and a dark theme 0.48.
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
