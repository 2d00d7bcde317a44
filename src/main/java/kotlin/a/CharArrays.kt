package kotlin.a

import java.util.NoSuchElementException

/**
 * Returns the single element, or throws an exception if the array is empty or has more than one element.
 */

fun CharArray.single(): Char {
    // Size 1 returns the only element; an empty array and a larger array fail with different
    // exception types.
    when (size) {
        1 -> return this[0]
        0 -> throw NoSuchElementException("Array is empty.")
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}
