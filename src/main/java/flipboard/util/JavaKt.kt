/*
 * String helpers exposed to Java under the class name JavaKt: character interleaving and separator
 * joining.
 */
@file:JvmName("JavaKt")

package flipboard.util

fun interleave(first: String, second: String): String {

    val chars1 = first.toMutableList()
    val chars2 = second.toMutableList()
    val result = StringBuilder()

    // The loop runs over first only, so surplus characters of second are dropped: "abc" and
    // "12345" give "a1b2c3".
    while (chars1.isNotEmpty()) {
        result.append(chars1.removeAt(0))
        if (chars2.isNotEmpty()) {
            result.append(chars2.removeAt(0))
        }
    }
    return result.toString()
}

/**
 * 用分隔符拼接所有元素，默认分隔符为","
 */
fun <T> joinWithSeparator(iterable: Iterable<T>, separator: String = ","): String =
    iterable.joinToString(separator = separator)
