package com.garmenix.project.domain.utils

// ============================================================
// The seller's store-credit book: totals owed, credit given and
// spent, unused credit, and the individual holders.
// ============================================================

data class StoreCreditBook(
    val totalOwed: Double,
    val holdersOwed: Int,
    val givenSince: Double,
    val spentSince: Double,
    val unusedCount: Int,
    val unusedAmount: Double,
    val holders: List<StoreCreditHolder>,
) {
    companion object {
        /**
         * All totals zero and no holders; one shared value for a book with nothing recorded.
         */
        val Empty = StoreCreditBook(0.0, 0, 0.0, 0.0, 0, 0.0, emptyList())
    }
}
