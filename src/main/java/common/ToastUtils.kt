package common

/**
 * The app's toast and time helpers, imported under several package names in the first commit; the
 * callers point here.
 */
object ToastUtils {
    /** Now, in milliseconds since the epoch. */
    fun currentTime(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
