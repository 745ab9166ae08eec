/*
 * Each call returns a new, empty LinkedHashMap, typed only as Any.
 */
package com.rentelio.veldavel.ui.fragment.statistics

object EmptyMapSupplierFour : Function0<Any> {
    override fun invoke(): Any {
        return LinkedHashMap<Any, Any>()
    }
}
