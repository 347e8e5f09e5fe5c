/*
 * Maps expense coverage periods between wire strings, display labels and dates; endFrom gives a
 * period's inclusive last day, and fromWire returns null for null or unmatched input.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

enum class ExpenseCoverage(
    val wireValue: String,
    val label: String,
) {
    DAY("day", "Just today"),
    WEEK("week", "A week"),
    MONTH("month", "A month"),
    YEAR("year", "A year");

    // Last day (inclusive) of the period starting at start
    fun endFrom(start: LocalDate): LocalDate = when (this) {
        DAY -> start
        // Seven days, counting start itself.
        WEEK -> start.plus(6, DateTimeUnit.DAY)
        // One month on, less a day, so a start of March 15 ends April 14.
        MONTH -> start.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
        YEAR -> start.plus(1, DateTimeUnit.YEAR).minus(1, DateTimeUnit.DAY)
    }

    companion object {
        fun fromWire(value: String?): ExpenseCoverage? = entries.firstOrNull { it.wireValue == value }
    }
}
