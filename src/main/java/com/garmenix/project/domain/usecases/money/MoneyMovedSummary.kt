package com.garmenix.project.domain.usecases.money

/**
 * The period’s manual cash movements, by storage bucket.
 */
data class MoneyMovedSummary(
    val deposits: Double = 0.0,
    val withdrawals: Double = 0.0,
    val toBank: Double = 0.0,
) {
    /**
     * Exact zero checks, so a negative bucket also makes the summary non-empty.
     */
    val isEmpty: Boolean get() = deposits == 0.0 && withdrawals == 0.0 && toBank == 0.0
}
