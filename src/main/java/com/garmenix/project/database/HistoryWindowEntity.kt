/*
 * Holds per-business cash, mpesa and carried amounts, with optional cutoff and tracking-since
 * strings.
 */
package com.garmenix.project.database

data class HistoryWindowEntity(
    val businessId: String,
    val cutoff: String?,
    val cash: Double,
    val mpesa: Double,
    val carried: Double,
    val trackingSince: String?,
)
