package app.compat

import app.platform.BaseThrowableHelper

/**
 * Adds suppressed exceptions directly unless the Android SDK level is known to be lower than 19.
 */
open class ThrowableHelper : BaseThrowableHelper() {

    /** Android SDK level read by reflection, or null when it is unavailable or not positive. */
    object SdkVersion {

        @JvmField
        val sdkInt = try {
            val version = Class.forName("android.os.Build\$VERSION")
            val field = version.getField("SDK_INT").get(null)
            if (field is Int) field else null
        } catch (ignore: Throwable) {
            null
        }.let {
            // A missing, non-Int or non-positive value all collapse to null, so callers treat them
            // the same as unknown.
            if ((it ?: 0) <= 0) {
                null
            } else {
                it
            }
        }
    }

    /**
     * @param cause the throwable to which the exception should be added
     */
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Calls addSuppressed directly when the level is unknown (null) or at least 19; only a
        // known level below 19 goes to the base helper.
        if (SdkVersion.sdkInt?.let { it < 19 } != true) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
