/*
 * Bundles a command code with a string-resource name and two icon values.
 */
package com.rentelio.veldavel.data.model

import androidx.annotation.StringRes

data class Mode(
    val cmd: Int,
    @param:StringRes val name: Int,
    val defaultIcon: Int,
    val selectedIcon: Int
)
