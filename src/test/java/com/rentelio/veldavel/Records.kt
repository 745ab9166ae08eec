package com.rentelio.veldavel

import android.os.Looper
import com.shawnlin.numberpicker.NumberPicker
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The statistics SQL reads a record's date as a day in UTC+8: tests of records run in that zone, so
 * that a local day is the SQL's day. Afterwards the zone is set back and the app reset.
 */
class UtcPlus8Days : ExternalResource() {
    /**
     * Read when the rule is built, before before() runs, so after() restores the zone the run
     * started with.
     */
    private val zone = TimeZone.getDefault()

    override fun before() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))

    override fun after() {
        TimeZone.setDefault(zone)
        TestApp.reset()
    }
}

/** Scrolls a picker by one row, as a swipe on it does. */
fun scrollPicker(picker: NumberPicker, up: Boolean) {
    picker.smoothScroll(up, 1)
    // smoothScroll only starts the scroll and each computeScroll moves it a frame, so 40 steps of
    // 50 ms (2 s) let one row settle.
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        picker.computeScroll()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
