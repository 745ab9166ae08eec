/*
 * Returns the first n characters, or the whole string if shorter.
 */
package text

public fun String.take(n: Int): String {
    // Negative n throws IllegalArgumentException.
    require(n >= 0) { "Requested character count $n is less than zero." }
    val length = this.length
    return substring(0, if (n > length) length else n)
}
