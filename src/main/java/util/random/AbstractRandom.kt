package util.random

import compat.PlatformCompat
import platform.ModernRandomSource
import java.io.Serializable

public abstract class AbstractRandom {
    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    /**
     * Returns a value in [from, until). Throws if the range is empty.
     */
    public open fun nextIntInRange(from: Int, until: Int): Int {
        val origin = from
        val bound = until

        if (bound <= origin) {
            throw IllegalArgumentException("Random range is empty: [${origin}, ${bound}).")
        }

        // This overflows to a negative value when the span exceeds Int.MAX_VALUE, for example from
        // = -2e9 and until = 2e9.
        val difference = bound - origin

        return when {
            difference > 0 || difference == Int.MIN_VALUE -> {
                // For example, difference 8 is a power of two, so nextBits(3) yields 0..7
                // directly.
                val offset = if (difference and -difference == difference) {
                    // Power of two: take the needed high bits directly
                    nextBits(31 - Integer.numberOfLeadingZeros(difference))
                } else {
                    // Reject values that would bias the remainder
                    var bits: Int
                    var value: Int
                    do {
                        bits = nextInt() ushr 1
                        value = bits % difference
                    } while (bits - value + (difference - 1) < 0)
                    value
                }
                origin + offset
            }
            else -> {
                var result: Int
                do {
                    result = nextInt()
                } while (result !in from until until)

                result
            }
        }
    }

    /**
     * Shared instance that forwards every call to the platform-selected source.
     */
    public companion object Default : AbstractRandom(), Serializable {
        override fun nextBits(bitCount: Int): Int {
            return IMPLEMENTATION.nextBits(bitCount)
        }

        override fun nextInt(): Int {
            return IMPLEMENTATION.nextInt()
        }

        override fun nextIntInRange(
            from: Int,
            until: Int
        ): Int {
            return IMPLEMENTATION.nextIntInRange(from, until)
        }

        // Below SDK 34 a per-thread java.util.Random is used
        private val IMPLEMENTATION: ThreadLocalRandomSource = PlatformCompat.SdkLevel.sdkVersion.let { sdkVersion ->
            if (sdkVersion == null || sdkVersion >= 34) ModernRandomSource() else ThreadLocalRandomImpl()
        }
    }
}
