package com.garmenix.project.domain.utils

import kotlin.math.abs

/**
 * Quantity rules: quantities are Doubles rounded to 3 decimal places.
 * Owns rounding, display formatting and parsing.
 */
object Quantity {
    const val DECIMALS = 3
    private const val SCALE = 1000.0

    /**
     * Ties go to the even neighbour. 3.45678 → 3.457.
     */
    fun round(value: Double): Double = kotlin.math.round(value * SCALE) / SCALE

    /** true when the value is whole ("3") rather than fractional ("3.5"). */
    fun isWhole(value: Double): Boolean = abs(round(value) % 1.0) < 1e-9

    /** display: whole → "3", fraction → "3.5", rest → "3.458" (3 dp, trailing zeros trimmed). */
    fun format(value: Number): String {
        val rounded = round(value.toDouble())
        if (isWhole(rounded)) return rounded.toLong().toString()
        val whole = rounded.toLong()
        // Leading zeros are kept: 3.05 → 50 → "050" → "05" → "3.05".
        val (fraction, _) = abs(rounded - whole)
            .let { kotlin.math.round(it * SCALE).toLong() }
            .toString().padStart(DECIMALS, '0')
            .let { it.trimEnd('0') to it }
        // Between 0 and -1 the whole part is 0 and carries no sign, so -0.5 needs it added.
        val sign = if (rounded < 0 && whole == 0L) "-" else ""
        return "$sign$whole.$fraction"
    }

    /** parse user text (comma or dot as decimal separator) to a rounded number; blank/garbage → null. */
    fun parse(text: String): Double? {
        val value = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
        return if (value.isFinite()) round(value) else null
    }
}
