package app.log

import android.util.Log
import q3.f_2
import java.lang.reflect.Field
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * Holder whose [mode] selects what [value] is:
 * 0 a [Field], 1 a [g3.j_2], 2 a [LinkedHashSet], 3 the tag used to forward log lines to Android [Log].
 */
class AndroidLogger private constructor(
    var mode: Int,
    val value: Any?,
) : f_2 {
    override fun a(level: Level, msg: String) {
        if (level == Level.OFF) return
        Log.println(toAndroidPriority(level), value as String, msg)
    }

    override fun b(level: Level, msg: String, throwable: Throwable) {
        if (level == Level.OFF) return
        Log.println(toAndroidPriority(level), value as String, msg + '\n'.toString() + Log.getStackTraceString(throwable))
    }

    override fun toString(): String {
        return when (this.mode) {
            0 -> this.value.toString()
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun toAndroidPriority(level: Level): Int {
            val value = level.intValue()
            if (value < 800) {
                return if (value < 500) {
                    Log.VERBOSE
                } else {
                    Log.DEBUG
                }
            }
            if (value < 900) {
                return Log.INFO
            }
            return if (value < 1000) {
                Log.WARN
            } else {
                Log.ERROR
            }
        }
    }

    constructor() : this(3, "EventBus")

    constructor(field: Field?) : this(0, Objects.requireNonNull<Any?>(field))

    constructor(pool: g3.j_2) : this(1, pool)

    constructor(unit: TimeUnit) : this(g3.j_2(f3.e_2.i, unit))

    /** Mode 2 holds an empty set; any other mode builds a pool with a one-minute time unit. */
    constructor(value: Int) : this(
        if (value == 2) 2 else 1,
        if (value == 2) LinkedHashSet<Any>() else g3.j_2(f3.e_2.i, TimeUnit.MINUTES)
    )

}
