/*
 * Groups four Long tallies, one each for sales, expenses, movements and counts.
 */
package com.garmenix.project.database

data class CountPendingMoneyUploads(
    val sales: Long,
    val expenses: Long,
    val movements: Long,
    val counts: Long,
)
