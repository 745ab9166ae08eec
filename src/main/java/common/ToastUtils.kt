package common

import android.widget.Toast
import com.rentelio.veldavel.MyApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's toast and time helpers. */
object ToastUtils {
    fun showToast(msg: String) {
        Toast.makeText(MyApp.instance, msg, Toast.LENGTH_SHORT).show()
    }

    /** Now, in milliseconds since the epoch. */
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Two two-digit fields of a count: "mm:ss" of seconds, or with toDHM "HH:mm" of the minutes of a
     * day (the larger unit is not capped).
     */
    fun formatTime(time: Int, toDHM: Boolean): String =
        String.format(Locale.US, "%02d:%02d", time / 60, time % 60)

    /** The whole minutes of a count of seconds, two digits at least. */
    fun formatMinutes(seconds: Int, locale: Locale = Locale.getDefault()): String =
        String.format(locale, "%02d", seconds / 60)

    /** The seconds past the whole minute, two digits. */
    fun formatSeconds(seconds: Int): String = String.format(Locale.US, "%02d", seconds % 60)

    fun formatDate(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Milliseconds since the epoch of a date text, or 0 when it does not parse. */
    fun parseTime(str: String, pattern: String): Long =
        runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(str)?.time }.getOrNull() ?: 0L

    fun parseDateToSeconds(str: String, pattern: String): Long = parseTime(str, pattern) / 1000
}

/** Shows this text as a toast. */
@JvmName("showToastOf")
fun String.showToast() = ToastUtils.showToast(this)

fun showToast(msg: String) = ToastUtils.showToast(msg)
