package com.garmenix.project.ui.screens.composables.money

/** Display model of the money in hand, built from a [com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot]. */
data class MoneyInHandUi(
    val cash: Double,
    val mpesaNet: Double,
    val todayNet: Double,
    val countStatus: CountStatusUi = CountStatusUi("Not counted yet", CountTone.NONE),
) {
    val total: Double get() = cash + mpesaNet
    /** Cash proportion of the positive in-hand total, 0f..1f. */
    val cashShare: Float
        get() {
            // Negative balances count as zero, e.g. cash 300 and mpesa -100 give share 1.0. If
            // neither is positive, the share is 0f.
            val positives = cash.coerceAtLeast(0.0) + mpesaNet.coerceAtLeast(0.0)
            return if (positives > 0.0) (cash.coerceAtLeast(0.0) / positives).toFloat() else 0f
        }
}
