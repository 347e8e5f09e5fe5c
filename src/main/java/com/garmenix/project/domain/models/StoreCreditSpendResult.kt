package com.garmenix.project.domain.models

/**
 * Outcome of spending a store credit code.
 *
 * - [Spent] — the code was spent; carries the balance left afterwards.
 * - [AlreadyUsed] — the code can't be spent; carries its balance, if known.
 * - [Offline] — the spend couldn't be done while offline.
 * - [Failed] — any other failure, with a message.
 */
sealed interface StoreCreditSpendResult {
    data class Spent(val balanceAfter: Double) : StoreCreditSpendResult
    data class AlreadyUsed(val balance: Double?) : StoreCreditSpendResult
    /**
     * A data object, so every offline result is the same instance and compares equal.
     */
    data object Offline : StoreCreditSpendResult
    data class Failed(val message: String) : StoreCreditSpendResult
}
