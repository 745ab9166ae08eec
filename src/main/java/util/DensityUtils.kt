package util

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to pixels on this device's screen. */
object DensityUtils {
    /**
     * Rounded to the nearest pixel: 24 dp at density 2.75 gives 66 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
