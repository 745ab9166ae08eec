package app.statistics2

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.veldavel.formatDecimal
import com.rentelio.veldavel.R
import kotlin.jvm.internal.Ref
import common.showToast

class AddRecordSheetDialog{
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
        override fun afterTextChanged(s: Editable?) {
            // The updating flag stops a loop, because each s.replace below calls this method
            // again.
            if (updating.element || s.isNullOrEmpty()) return
            val text = s.toString()
            updating.element = true
            try {
                // 处理单独的小数点
                if (text == ".") {
                    s.replace(0, s.length, "0.")
                    editText.setSelection(2)
                    return
                } else if (text == ",") {
                    s.replace(0, s.length, "0,")
                    editText.setSelection(2)
                    return
                }
                // If the text does not parse, the catch below leaves it as typed.
                val value = text.replace(",", ".").toDouble()
                if (value > dialog.inputMaxValue) {
                    val resId = if (dialog.unitType == 0) R.string.max_ml_input_tip else R.string.max_oz_input_tip
                    showToast(dialog.getString(resId, dialog.inputMaxValue))
                    // Text over the limit is replaced by the limit itself, and the cursor moves to
                    // its end.
                    val maxValueStr = dialog.inputMaxValue.toString()
                    s.replace(0, s.length, maxValueStr)
                    editText.setSelection(maxValueStr.length)
                    return
                }
                val separatorIndex = text.indexOfAny(charArrayOf('.', ','))
                val integerPart = if (separatorIndex != -1) text.substring(0, separatorIndex) else text
                val decimalPart = if (separatorIndex != -1) text.substring(separatorIndex) else ""
                // Leading zeros are removed, so "007.5" becomes "7.5" and "000" becomes "0".
                if (integerPart.length > 1 && integerPart.startsWith("0")) {
                    val nonZeroStartIndex = integerPart.indexOfFirst { it != '0' }
                    val newIntegerPart = if (nonZeroStartIndex != -1) {
                        integerPart.substring(nonZeroStartIndex)
                    } else "0"
                    val result = newIntegerPart + decimalPart
                    s.replace(0, s.length, result)
                    editText.setSelection(result.length)
                }
                // This branch covers any text that is not "0.00" or "0,00" with more digits after
                // it. There the decimal part, which includes the separator, is cut to three
                // characters, so "3.456" becomes "3.45".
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

                // Only text like "0.005" gets here. The digits after the separator are read as a
                // number, so "0.005" gives 5.0. If they fail to parse, the value is 0.
                val numberValue = try {
                    if (separatorIndex != -1) {
                        text.substring(separatorIndex + 1).toFloat()
                    } else 0.0f
                } catch (e: Exception) {
                    0.0f
                }
                // If that value is not above zero, the text falls back to "0.00", or "0,00" when
                // it holds a comma.
                val result = if (text.indexOf(',') >= 0) {
                    if (numberValue > 0) {
                        formatDecimal(numberValue)
                    } else {
                        "0,00"
                    }
                } else {
                    if (numberValue > 0) formatDecimal(numberValue) else "0.00"
                }
                s.replace(0, s.length, result)
                editText.setSelection(result.length)
            } catch (e: NumberFormatException) {
            } finally {
                updating.element = false
            }
        }
    }


    class ActivityViewModelStoreProvider(val fragment: Fragment) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            // The ViewModel store comes from the host activity, so the dialog shares ViewModels
            // with the activity. This throws if the fragment is not attached.
            return fragment.requireActivity().viewModelStore
        }
    }
    class ActivityCreationExtrasProvider(val fragment: Fragment) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            return fragment.requireActivity().defaultViewModelCreationExtras
        }
    }
}
