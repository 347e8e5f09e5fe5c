/*
 * Pairs a cash count with its expected amount and differences; matched is true when the
 * difference's magnitude is under 0.005, so 0.004 matches but 0.005 does not.
 */
package com.garmenix.project.domain.usecases.money

import com.garmenix.project.domain.models.CashCountDomain
import kotlin.math.abs

data class CountResult(
    val count: CashCountDomain,
    val expected: Double,
    val difference: Double,
    val newDifference: Double,
) {
    /** Whether the difference is effectively zero. */
    val matched: Boolean get() = abs(difference) < 0.005
}
