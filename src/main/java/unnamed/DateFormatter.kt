package unnamed

import android.content.Context
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatter {

    // Formats a timestamp with the app's first configured locale.
    // Type 7 uses a month-year pattern; other types use DateFormat styles.
    fun formatDate(context: Context, timeInMillis: Long, dateType: Int): String {
        // Only the first locale in the configuration sets the language and the patterns.
        val locale = context.resources.configuration.locales.get(0)
        val date = Date(timeInMillis)

        // Type 7 ignores the style mapping and uses an explicit month-year pattern, for example
        // "March 2024" in English or "2024年3月" in Chinese.
        val dateFormat = if (dateType == 7) {
            // Locale-specific month-year patterns.
            val pattern = when (locale.language) {
                "ja" -> "yyyy年M月"
                "ko" -> "yyyy년 M월"
                "zh" -> "yyyy年M月"
                "vi" -> "MMMM 'năm' yyyy"
                else -> "MMMM yyyy"
            }
            SimpleDateFormat(pattern, locale).apply { timeZone = TimeZone.getDefault() }
        } else {
            var adjustedDateType = dateType
            // Spanish, Vietnamese and Russian use type 2 in place of type 3.
            if (locale.language == "es" || locale.language == "vi" || locale.language == "ru") {
                if (dateType == 3) {
                    adjustedDateType = 2
                }
            }
            // Both lookups use the same mapped value. For example, a mapped 4 gives SHORT date
            // plus SHORT time, and 5 gives MEDIUM date plus MEDIUM time.
            val dateStyle = when (ViewStateMapper.mapStyle(adjustedDateType)) {
                0 -> DateFormat.SHORT
                1 -> DateFormat.MEDIUM
                2 -> DateFormat.LONG
                3 -> DateFormat.FULL
                4 -> DateFormat.SHORT
                else -> DateFormat.MEDIUM
            }
            val timeStyle = when (ViewStateMapper.mapStyle(adjustedDateType)) {
                4 -> DateFormat.SHORT
                5 -> DateFormat.MEDIUM
                else -> -1
            }
            // A time style of -1 means a date-only format.
            if (timeStyle == -1) {
                DateFormat.getDateInstance(dateStyle, locale)
            } else {
                DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale)
            }
        }

        return dateFormat.format(date)
    }

    // Parses dateStr with parsePattern and formats it again; returns dateStr unchanged if it cannot be parsed.
    fun reformatDate(
        context: Context,
        dateStr: String,
        parsePattern: String,
        dateType: Int
    ): String {
        return try {
            // Locale.US makes month and day names in dateStr parse as English, whatever the device
            // locale is.
            val date = SimpleDateFormat(parsePattern, Locale.US).apply { timeZone = TimeZone.getDefault() }
                .parse(dateStr)
            // A failed parse throws ParseException, so date is never null when it reaches this
            // line.
            formatDate(context, date!!.time, dateType)
        } catch (e: ParseException) {
            e.printStackTrace()
            dateStr
        }
    }
}
