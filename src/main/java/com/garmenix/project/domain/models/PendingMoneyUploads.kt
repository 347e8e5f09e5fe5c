/*
 * Counts sales, expenses and cash records awaiting upload; total sums all three, zero by default.
 */
package com.garmenix.project.domain.models

data class PendingMoneyUploads(
    val sales: Int = 0,
    val expenses: Int = 0,
    val cashRecords: Int = 0,
) {
    val total: Int get() = sales + expenses + cashRecords
}
