package app.util

import java.util.Locale
import kotlin.math.roundToInt as kotlinRoundToInt

/** "HH:mm" of a minute of the day, e.g. 870 gives "14:30". */
fun formatTime(minutes: Int, locale: Locale): String = String.format(locale, "%02d:%02d", minutes / 60, minutes % 60)

/** The nearest whole number. */
fun roundToInt(value: Float): Int = value.kotlinRoundToInt()
