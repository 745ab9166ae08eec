package app.veldavel

/**
 * Checksum of the authentication handshake: the sum of a text's character codes, e.g. "9527" gives
 * 57 + 53 + 50 + 55 = 215. The caller adds three of them and keeps the low byte.
 */
class ChecksumUtils {
    companion object {
        @JvmStatic
        fun checksum(text: String): Int = text.sumOf { it.code }
    }
}
