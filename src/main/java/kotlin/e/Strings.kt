/*
 * Extension functions that find characters in a CharSequence. The index searches take a fast path
 * through java.lang.String's own indexOf/lastIndexOf when the receiver is a String, the search is
 * case-sensitive and there is one character. Any other case scans index by index in a loop.
 * indexOf and lastIndexOf wrap their single character in a one-element array so they can reuse
 * indexOfAny and lastIndexOfAny. lastIndex is length - 1, which is -1 for an empty sequence.
 */
package kotlin.e

import kotlin.a.single
import kotlin.d.coerceAtLeast
import kotlin.d.coerceAtMost

/** Returns the last valid character index in this char sequence. */

fun CharSequence.lastIndex(): Int = length - 1

/**
 * Returns a substring after last occurrence of [delimiter].
 * If the string does not contain the [delimiter], returns [missingDelimiterValue].
 */

fun String.substringAfterLast(delimiter: Char, missingDelimiterValue: String): String {
    val index = lastIndexOf(delimiter)
    // A delimiter in the final position yields an empty string, e.g. "a/" with '/' gives "".
    return if (index == -1) missingDelimiterValue else substring(index + 1, length)
}

fun CharSequence.indexOfAny(chars: CharArray, startIndex: Int, ignoreCase: Boolean): Int {
    if (!ignoreCase && chars.size == 1 && this is String) {
        val char = chars.single()
        return (this as java.lang.String).indexOf(char.toInt(), startIndex)
    }

    // A negative startIndex is raised to 0. A start past lastIndex gives an empty range, so the
    // result is -1; an empty chars array also gives -1.
    for (index in startIndex.coerceAtLeast(0)..lastIndex()) {
        val charAtIndex = this[index]
        // With ignoreCase, Char.equals compares without regard to case.
        if (chars.any { it.equals(charAtIndex, ignoreCase) })
            return index
    }
    return -1
}

fun CharSequence.lastIndexOfAny(chars: CharArray, startIndex: Int, ignoreCase: Boolean): Int {
    if (!ignoreCase && chars.size == 1 && this is String) {
        val char = chars.single()
        return (this as java.lang.String).lastIndexOf(char.toInt(), startIndex)
    }

    // A start beyond the end is lowered to lastIndex. A negative start makes the downTo range
    // empty and returns -1.
    for (index in startIndex.coerceAtMost(lastIndex()) downTo 0) {
        val charAtIndex = this[index]
        if (chars.any { it.equals(charAtIndex, ignoreCase) })
            return index
    }
    return -1
}


public fun CharSequence.indexOf(char: Char, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    return if (!ignoreCase && this is String) (this as java.lang.String).indexOf(char.toInt(), startIndex) else indexOfAny(charArrayOf(char), startIndex, ignoreCase)
}

/**
 * The default start is lastIndex(), so the whole sequence is searched backwards.
 */
public fun CharSequence.lastIndexOf(char: Char, startIndex: Int = lastIndex(), ignoreCase: Boolean = false): Int {
    return if (!ignoreCase && this is String) (this as java.lang.String).lastIndexOf(char.toInt(), startIndex) else lastIndexOfAny(charArrayOf(char), startIndex, ignoreCase)
}
