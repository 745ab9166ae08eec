/*
 * Vets each edit to an amount field before it lands. It returns null to accept the edit, "" to
 * drop it, or text to insert instead. It reads the sheet's decimalSeparator, unitType and
 * inputMaxValue, and it works ahead of DecimalTextWatcher, which tidies the text after it changes.
 */
package app.statistics2

import android.text.Spanned
import android.widget.EditText
import com.rentelio.veldavel.R
import common.showToast

/**
 * 金额输入过滤器
 */
class AmountInputFilter(
    private val editText: EditText,
    private val dialog: AddRecordSheetDialog
) : android.text.InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int, end: Int,
        dest: Spanned,
        dstart: Int, dend: Int
    ): CharSequence? {
        // 清空输入时不进行过滤
        if (source.isEmpty() || !editText.isFocused) {
            // Deletions (empty source) and edits to an unfocused field, such as setText, pass
            // unchanged.
            return null
        }

        // 首位输入0时自动补上小数分隔符
        if (source == "0" && dest.toString() == "") {
            // A first "0" becomes "0." or "0,", by the locale's separator.
            return "0" + dialog.decimalSeparator
        }

        // 处理 "." 或 "," 输入
        if ((source == "." || source == ",") && start == 0 && end == 1) {
            // A second separator is dropped: "," into "1.5" does nothing.
            if (dest.toString().contains(".") || dest.toString().contains(",")) {
                return ""
            }
            if (dest.isEmpty()) {
                return ("0" + source)
            } else if (dstart == 0 && dest.isNotEmpty()) {
                // A separator put before existing digits gets a zero: "." at the start of "5"
                // gives "0.5".
                return "0$source"
            }
        }

        //将输入的内容拼接
        val destTxt = dest.subSequence(0, dstart).toString() +
                source.subSequence(start, end).toString() +
                dest.subSequence(dend, dest.length).toString()

        //小数位超过两位且光标在末尾时拒绝输入
        if (destTxt.contains(".")) {
            val cursorPosition = editText.selectionStart
            val textLength = editText.text?.length ?: 0
            val decimalPlaces = destTxt.substringAfter(".").length
            // A third decimal digit typed at the end is dropped, e.g. "7" after "1.25"; typed
            // elsewhere it passes, and DecimalTextWatcher cuts it.
            if (decimalPlaces > 2 && dest.toString() != "0.00" && cursorPosition == textLength) {
                return ""
            }
        }

        if (destTxt.contains(",")) {
            val cursorPosition = editText.selectionStart
            val textLength = editText.text?.length ?: 0
            val decimalPlaces = destTxt.substringAfter(",").length
            if (decimalPlaces > 2 && dest.toString() != "0,00" && cursorPosition == textLength) {
                return ""
            }
        }

        if (destTxt.isEmpty()) {
            return null
        }

        try {
            val value = destTxt.replace(",", ".").toDouble()

            // 检查是否超过最大值
            if (value > dialog.inputMaxValue) {
                val tipResId = if (dialog.unitType == 0) R.string.max_ml_input_tip else R.string.max_oz_input_tip

                showToast(dialog.getString(tipResId, dialog.inputMaxValue))

                return ""
            }

            return null

        } catch (e: NumberFormatException) {
            // 以小数分隔符开头的短输入保留原样
            if (destTxt == "." || (destTxt.startsWith(".") && destTxt.length <= 4) || destTxt == "," || (destTxt.startsWith(",") && destTxt.length <= 4)) {
                return source
            }
            // Any other text that is no number is dropped.
            return ""
        }
    }
}
