/*
 * Provides text and view helpers. They capitalize a string, format a float to at most two decimals
 * in the default locale, convert millilitres to fluid ounces, and replace an ImageView's drawable
 * only when the new resource looks different.
 */
package app.veldavel

import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

object TextFormatUtils {
    /**
     * 将字符串首字母转为大写，其余部分转为小写
     * @param str 输入字符串
     * @return 首字母大写，其余小写的字符串
     */
    fun capitalize(str: String?): String {
        if (str == null || str.isEmpty()) return str ?: ""
        
        // 提取首字符并转大写
        val firstChar = str.substring(0, 1).uppercase()
        // uppercase can lengthen the first character; for example, "ß" becomes "SS".
        val rest = str.substring(1).lowercase()
        
        return firstChar + rest
    }


    /**
     * 格式化小数：最多保留两位小数，无小数部分时不显示
     * 例如：10 -> 10，10.25 -> 10.25，10.25897 -> 10.26
     */
    fun formatDecimal(value: Float?): String {
        // 指定使用系统默认区域设置
        val locale = Locale.getDefault()
        
        if (value == null || value.isNaN() || value.isInfinite()) return "0"

        // 使用 BigDecimal 确保四舍五入准确（避免浮点数精度问题）
        val bd = BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP)
        
        // 检查是否有小数部分（小数部分不为 0 则显示两位小数，否则显示整数）
        val scaled = bd.stripTrailingZeros() // 去除末尾的零
        // Scale is checked after rounding, so 10.999 rounds to 11.00, strips to 11 and prints
        // "11". 10.5 keeps scale 1 but prints "10.50" with the two-digit pattern.
        val hasDecimal = scaled.scale() > 0 // 若 scale>0 说明有小数部分
        
        val symbols = DecimalFormatSymbols.getInstance(locale)
        // 根据是否有小数部分选择格式
        val pattern = if (hasDecimal) "0.00" else "0"
        // Symbols from the default locale choose the decimal separator, so 10.25 prints as "10,25"
        // under a German default.
        val df = DecimalFormat(pattern, symbols)
        return df.format(bd)
    }
    
    /**
     * 将 mL 转换为 fl oz（1 fl oz ≈ 29.5735 mL）
     * @param ml 输入的 mL 值
     * @return 转换后的 fl oz 值，保留两位小数
     */
    fun mlToFlOz(ml: Float): Float {
        val flOz = ml / 29.5735f
        // For example, 100 mL / 29.5735 ≈ 3.3814; times 100 is 338.14, which rounds to 338, giving
        // 3.38.
        return (flOz * 100).roundToInt() / 100f  // 四舍五入保留两位小数
    }

    fun setImageIfChanged(imageView: ImageView?, newResId: Int) {
        if (imageView == null) {
            return
        }
        
        val currentDrawable = imageView.drawable
        val newDrawable = AppCompatResources.getDrawable(imageView.context, newResId)
        
        // 比较Drawable的常量状态（而非引用）
        if (currentDrawable == null || 
            newDrawable == null || 
            currentDrawable.constantState != newDrawable.constantState) {
            // Drawables loaded from the same resource normally share a constant state, so an
            // unchanged icon is not set again. A null drawable on either side always causes the
            // set.
            imageView.setImageResource(newResId)
        }
    }
}
