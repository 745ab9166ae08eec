/*
 * Groups a device address and three integers into one immutable record compared by value.
 */
package app.veldavel

data class AuthData(
    val deviceAddress: String,
    val msgId: Int,
    val randomDigitNumber: Int,
    val code: Int,
)
