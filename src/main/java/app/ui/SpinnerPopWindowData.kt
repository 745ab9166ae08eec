/*
 * Holds one popup row's title, optional color and icon, and centering flag.
 */
package app.ui

import androidx.annotation.DrawableRes

data class SpinnerPopWindowData(
    val title: String,
    val titleColor: Int? = null,
    @DrawableRes val icon: Int? = null,
    val titleCenter: Boolean = false
)
