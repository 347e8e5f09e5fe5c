package com.garmenix.project.domain.usecases.money

import kotlin.time.Instant

/**
 * One normalized, ordered event feeding the ledger.
 *
 * [cashDelta] / [mpesaDelta] are signed contributions to the till (income =
 * positive, expense = negative).
 */
data class MoneyLedgerRow(
    /** Stable row key. */
    val id: String,
    val kind: MoneyRowKind,
    /** The leg this row's own contribution lives on. */
    val method: MoneyMethod,
    val at: Instant,
    val cashDelta: Double,
    val mpesaDelta: Double,
    val title: String,
    // ── Running balance after this row. ──
    /** Till cash after this row. */
    val cashAfter: Double = 0.0,
    /** Till M-Pesa after this row. */
    val mpesaAfter: Double = 0.0,
    // ── TRANSFER ──
    val movedAmount: Double = 0.0,
    val toMethod: MoneyMethod? = null,
    // ── COUNT / OPENING / START ──
    val expected: Double? = null,
    val countedAmount: Double? = null,
    val countDifference: Double? = null,
    val newDifference: Double? = null,
    val recordedAfterCount: Boolean = false,
    /** True only for the most recent count. */
    val isLatestCount: Boolean = false,
    // ── Navigation / display ──
    /** id of the order/return/expense/etc. this row comes from. */
    val sourceId: String,
    /** Staff who performed the action, if known. */
    val by: String? = null,
    val note: String? = null,
    /** Receipt number / reference. */
    val reference: String? = null,
) {
    /** Sum of both legs' deltas (display amount for a single row). */
    val amount: Double get() = cashDelta + mpesaDelta

    /** Touches the CASH till (contributes, is a cash count, or moves cash). */
    val touchesCash: Boolean
        get() = cashDelta != 0.0 || kind == MoneyRowKind.COUNT || kind == MoneyRowKind.OPENING ||
            method == MoneyMethod.CASH || toMethod == MoneyMethod.CASH

    /** Touches the M-Pesa leg. A bank-only sale touches neither till. */
    val touchesMpesa: Boolean
        get() = mpesaDelta != 0.0 || method == MoneyMethod.MPESA || toMethod == MoneyMethod.MPESA

    /**
     * OPENING counts as a count alongside COUNT, and touchesCash treats both as touching the cash
     * till even when both deltas are zero. START is not a count, though it shares the count
     * fields. A count appears on the M-Pesa leg only if its mpesaDelta is non-zero or its method
     * or toMethod is MPESA.
     */
    val isCount: Boolean get() = kind == MoneyRowKind.COUNT || kind == MoneyRowKind.OPENING
}
