package app.devicemgr

/**
 * Formats a byte as two uppercase hex digits.
 */
object ByteToHexFormatter : (Byte) -> String {
    override fun invoke(value: Byte): String {
        // A negative byte such as -1 formats as "FF", never as a sign.
        return "%02X".format(value)
    }
}
