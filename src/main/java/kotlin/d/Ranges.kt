package kotlin.d

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue], otherwise the minimum value.
 */
public fun Int.coerceAtLeast(minimumValue: Int): Int {

    // For example, 5.coerceAtLeast(0) is 5 and -3.coerceAtLeast(0) is 0.
    return if (this < minimumValue) minimumValue else this
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue], otherwise the maximum value.
 */
public fun Int.coerceAtMost(maximumValue: Int): Int {

    // For example, 9.coerceAtMost(4) is 4, and a value equal to the maximum stays unchanged.
    return if (this > maximumValue) maximumValue else this
}
