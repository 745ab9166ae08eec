package dateutils

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    /** A new formatter of [pattern] in the default locale (SimpleDateFormat is not thread-safe). */
    fun of(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
}
