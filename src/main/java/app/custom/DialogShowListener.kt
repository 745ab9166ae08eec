package app.custom

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rentelio.veldavel.R

/**
 * Type 0 to 3 expect a BottomSheetDialog as target; any other type expects an EditText.
 */
internal class DialogShowListener(
    private val target: KeyEvent.Callback,
    private val type: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        when (type) {
            0 -> {
                val dialog = target as BottomSheetDialog
                // Strips system-window insets and padding from the sheet container so its content
                // sits flush with the dialog edges.
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.apply { fitsSystemWindows = false; setPadding(0, 0, 0, 0) }
            }

            1 -> {
                val dialog = target as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.apply { fitsSystemWindows = false; setPadding(0, 0, 0, 0) }
            }

            2 -> {
                val dialog = target as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.apply { fitsSystemWindows = false; setPadding(0, 0, 0, 0) }
            }

            3 -> {
                val dialog = target as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.apply { fitsSystemWindows = false; setPadding(0, 0, 0, 0) }
            }

            else -> {
                val et = target as EditText
                // Focus is requested first, and the posted runnable runs only after the current
                // layout pass.
                et.requestFocus()
                et.post {
                    (et.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
