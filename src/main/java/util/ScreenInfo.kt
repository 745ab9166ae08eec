package util

import android.content.res.Resources

/** The screen's size in pixels. */
object ScreenInfo {
    /**
     * Read anew on each call from the system's resources, not from an activity's.
     */
    fun width(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun height(): Int = Resources.getSystem().displayMetrics.heightPixels
}
