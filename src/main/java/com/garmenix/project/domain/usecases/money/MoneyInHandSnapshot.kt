package com.garmenix.project.domain.usecases.money

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * What the *Money in hand* activity view renders.
 *
 * [total] = cash + mpesa.
 */
data class MoneyInHandSnapshot(
    val hasBaseline: Boolean,
    val cash: Double,
    val mpesa: Double,
    /** Today's net. */
    val todayNet: Double,
    /** Today's cash in. */
    val todayCashIn: Double,
    /** Today's cash out. */
    val todayCashOut: Double,
    /** Most recent count. */
    val lastCount: CountResult?,
    val trackingSince: Instant?,
    /** Activity rows. */
    val rows: List<MoneyLedgerRow>,
) {
    /**
     * +/- over a date range = sum of SIGNED newDifference over COUNT rows
     * in range.
     */
    fun overShortBetween(start: LocalDate, end: LocalDate, timeZone: TimeZone): Double =
        rows
            .filter { it.at.toLocalDateTime(timeZone).date in (start..end) }
            .filter { it.kind == MoneyRowKind.COUNT }
            .sumOf { it.newDifference ?: 0.0 }

    /** Moved totals over a date range, derived from activity rows;
     *  toBank counts transfers to the bank only. */
    fun movedBetween(start: LocalDate, end: LocalDate, timeZone: TimeZone): MoneyMovedSummary {
        // Both ends of the range are inclusive, and each row's date is taken in timeZone, so a row
        // near midnight can land on a different day for another zone.
        val inRange = rows.filter { it.at.toLocalDateTime(timeZone).date in (start..end) }
        // An empty range returns the default MoneyMovedSummary; kinds without a branch below leave
        // the totals unchanged.
        return inRange.fold(MoneyMovedSummary()) { acc, r ->
            when (r.kind) {
                MoneyRowKind.DEPOSIT ->
                    acc.copy(deposits = acc.deposits + r.movedAmount)
                MoneyRowKind.WITHDRAWAL ->
                    acc.copy(withdrawals = acc.withdrawals + r.movedAmount)
                // A transfer counts only toward toBank, never toward deposits or withdrawals.
                MoneyRowKind.TRANSFER ->
                    if (r.toMethod == MoneyMethod.BANK) {
                        // Transfers to any other method add nothing.
                        acc.copy(toBank = acc.toBank + r.movedAmount)
                    } else acc
                else -> acc
            }
        }
    }

    val total: Double get() = cash + mpesa
    /**
     * Equal to mpesa; nothing is subtracted here.
     */
    val mpesaNet: Double get() = mpesa

    companion object {
        /**
         * Baseline state with no rows, so total and every range sum come out as 0.0.
         */
        val empty = MoneyInHandSnapshot(
            hasBaseline = false,
            cash = 0.0,
            mpesa = 0.0,
            todayNet = 0.0,
            todayCashIn = 0.0,
            todayCashOut = 0.0,
            lastCount = null,
            trackingSince = null,
            rows = emptyList(),
        )
    }
}
