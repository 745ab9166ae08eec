package app.text

import app.io.BufferedSource
import java.io.EOFException

object LineReader {

    @JvmField
    val HEX_DIGITS = "0123456789abcdef".toByteArray(Charsets.UTF_8)

    @JvmStatic
    @Throws(EOFException::class)
    fun BufferedSource.readUtf8Line(limit: Long): String {
        // limit is the index of the '\n'; if the byte before it is '\r', the line ends in "\r\n"
        // and both bytes are dropped from the result.
        return if (limit > 0 && getByte(limit - 1) == '\r'.code.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = readString(limit - 1, Charsets.UTF_8)
            // Skips the "\r\n" pair that follows the returned text.
            skip(2)
            result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = readString(limit, Charsets.UTF_8)
            skip(1)
            result
        }
    }
}
