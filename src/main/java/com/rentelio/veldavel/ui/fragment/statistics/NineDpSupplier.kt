/*
 * Returns 9 dp in pixels using the system display density, e.g. 18f at density 2.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import android.content.res.Resources

object NineDpSupplier : Function0<Any> {
    override fun invoke(): Any {
        return (Resources.getSystem().displayMetrics.density * 9)
    }
}
