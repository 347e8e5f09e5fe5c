/*
 * Builds a money-in-hand snapshot from raw payments, refunds, credit paybacks, expenses, cash
 * movements and counts. Each source is filtered to rows at or after a start instant and mapped to
 * a ledger event. The events are sorted by time and then by a rank, and folded in one pass that
 * keeps running cash, M-Pesa and the cash gap left by the last count. Today's in, out and net
 * totals are then taken from the folded rows, and the rows are returned newest first.
 */
package com.garmenix.project.domain.usecases.money

import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashCountKind
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.models.supabase.netPaidAmount
import com.garmenix.project.domain.utils.toOrderCode
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Pure fold: real cash + M-Pesa in hand, derived from the business's REAL money activity
 * (sales in, refunds out, approved expenses out, deposits/withdrawals/transfers, adjustments)
 * anchored by the OPENING count or START marker, plus every count as a checkpoint with its
 * reconciliation (difference + new difference). No side effects. Credit cash is included ONLY
 * when [creditPaybacks] is supplied.
 *
 * The int in [Event.order] sets the stable same-instant order (-1 opening/start, 0 activity, 1
 * counts). [cashierFor] maps an order id to the cashier shown on sale rows (null when unknown).
 * [broughtForward], when it carries a balance, is the recorded carry-over for the visible window:
 * rows before its cutoff are NOT replayed and the running balance starts from its cash/M-Pesa with
 * a BROUGHT_FORWARD anchor at the cutoff.
 */
object MoneyInHandCalculator {

    /**
     * Wraps one ledger row for sorting. count is set only for count rows, which is how the fold
     * recognises them, and order breaks ties between events at the same instant.
     */
    private data class Event(
        val row: MoneyLedgerRow,
        val count: CashCountDomain? = null,
        val order: Int = 0,
    )

    fun compute(
        payments: List<PaymentDomain>,
        expenses: List<ExpenseDomain>,
        counts: List<CashCountDomain>,
        movements: List<CashMovementDomain>,
        today: LocalDate,
        timeZone: TimeZone,
        receiptFor: (PaymentDomain) -> String? = { it.transactionDetails.receiptNumber },
        cashierFor: (orderId: String) -> String? = { null },
        refunds: List<OrderReturnDomain> = emptyList(),
        creditPaybacks: List<CreditLedgerEntryDomain> = emptyList(),
        broughtForward: HistoryWindowDomain? = null,
    ): MoneyInHandSnapshot {
        // Voided counts and soft-deleted movements are dropped before anything else, so they can
        // never become the opening, the latest count or a ledger row.
        val liveCounts = counts.filter { !it.isVoided }
        val liveMovements = movements.filter { it.deletedAt == null }

        // A carried-in balance sets the window start; an opening count before its cutoff is dropped.
        val carriedIn = broughtForward?.takeIf { it.carriesBalance }
        // Only the earliest live OPENING count can anchor; any later OPENING-kind counts are
        // treated as ordinary counts further down.
        val trueOpening = liveCounts.filter { it.kind == CashCountKind.OPENING }.minByOrNull { it.countedAt }
        // With no carry-in the cutoff is DISTANT_PAST, so the opening is always kept; an opening
        // exactly at the cutoff is also kept because the test is strict.
        val openingCount = trueOpening?.takeUnless { it.countedAt < (carriedIn?.cutoff ?: Instant.DISTANT_PAST) }
        val startMarker = liveMovements.filter { it.kind == CashMovementKind.START }.minByOrNull { it.occurredAt }
        // Without a carry-in, the earlier of opening and START wins. For example, START at 08:00
        // and opening at 09:00 give since = 08:00. If neither exists, an empty snapshot is
        // returned at once.
        val since = carriedIn?.cutoff
            ?: listOfNotNull(openingCount?.countedAt, startMarker?.occurredAt).minOrNull()
            ?: return MoneyInHandSnapshot.empty
        // Only COUNT-kind counts qualify, never the opening. This value drives isLatestCount,
        // lastCount and the recordedAfterCount flag on expenses.
        val latestCount = liveCounts
            .filter { it.kind == CashCountKind.COUNT && it.countedAt >= since }
            .maxByOrNull { it.countedAt }

        val events = mutableListOf<Event>()
        payments.forEach { p ->
            // Only sales since the start that move real money.
            val paidAt = p.createdAt ?: return@forEach
            // Payments with no creation time are skipped, as are methods that do not move real
            // money.
            if (paidAt < since || !p.method.movesRealMoney) return@forEach
            val amount = p.netPaidAmount().toDouble()
            // Sales with a zero or negative net paid amount add no row.
            if (amount <= 0.0) return@forEach
            // Every real-money method other than M_PESA is booked against cash.
            val mpesa = p.method == PaymentMethod.M_PESA
            val receipt = receiptFor(p)
            events += Event(
                row = MoneyLedgerRow(
                    id = "p:${p.paymentId}",
                    kind = MoneyRowKind.SALE,
                    method = if (mpesa) MoneyMethod.MPESA else MoneyMethod.CASH,
                    at = paidAt,
                    cashDelta = if (mpesa) 0.0 else amount,
                    mpesaDelta = if (mpesa) amount else 0.0,
                    title = if (receipt.isNullOrBlank()) "Sale" else "Sale · Receipt #$receipt",
                    sourceId = p.orderId,
                    by = cashierFor(p.orderId),
                ),
            )
        }
        // Refunds are booked as negative deltas. A refund method other than M_PESA, including
        // null, comes out of cash.
        refunds.forEach { r ->
            if (r.refundAmount <= 0.0 || r.returnedAt < since) return@forEach
            val mpesa = r.refundMethod == PaymentMethod.M_PESA
            events += Event(
                row = MoneyLedgerRow(
                    id = "r:${r.id}",
                    kind = MoneyRowKind.REFUND,
                    method = if (mpesa) MoneyMethod.MPESA else MoneyMethod.CASH,
                    at = r.returnedAt,
                    cashDelta = if (mpesa) 0.0 else -r.refundAmount,
                    mpesaDelta = if (mpesa) -r.refundAmount else 0.0,
                    title = "Refund · order #${toOrderCode(r.orderId)}",
                    recordedAfterCount = false,
                    sourceId = r.orderId,
                    by = r.returnedBy,
                    note = r.reason,
                    reference = r.refundReference,
                ),
            )
        }

        // Store-credit paybacks (REFUND kind, negative amount, not tied to a return) are real
        // money leaving the till.
        creditPaybacks.forEach { entry ->
            if (entry.kind != CreditLedgerKind.REFUND || entry.amount >= 0.0) return@forEach
            // Entries linked to a return, or dated before the window, add no row here.
            if (entry.createdAt < since || entry.returnId != null) return@forEach
            // The amount is already negative here, so it is used as the delta without a sign
            // change. For example, -500 in cash gives cashDelta -500.
            val mpesa = entry.refundMethod == PaymentMethod.M_PESA
            // No customer phone and no voucher: change given back on an exchange.
            val exchangePayback = entry.customerPhone.isNullOrBlank() &&
                entry.voucherCode.isNullOrBlank()
            events += Event(
                row = MoneyLedgerRow(
                    id = "sc:${entry.id}",
                    kind = MoneyRowKind.REFUND,
                    method = if (mpesa) MoneyMethod.MPESA else MoneyMethod.CASH,
                    at = entry.createdAt,
                    cashDelta = if (mpesa) 0.0 else entry.amount,
                    mpesaDelta = if (mpesa) entry.amount else 0.0,
                    title = if (exchangePayback) {
                        "Exchange credit given back · order #${toOrderCode(entry.orderId ?: "")}"
                    } else {
                        "Store credit paid back · ${entry.customerName ?: entry.customerPhone ?: entry.voucherCode ?: ""}"
                    },
                    recordedAfterCount = false,
                    sourceId = entry.id,
                    by = entry.createdBy,
                ),
            )
        }

        expenses.forEach { expense ->
            val paidFrom = expense.effectivePaidFrom
            // Expenses paid by the owner, or not yet approved, never touch the till.
            if (paidFrom == ExpensePaidFrom.OWNER || !expense.isApproved) return@forEach
            // An expense with no effective date cannot be placed in time and is skipped.
            val at = expense.effectiveDate ?: return@forEach
            if (at < since) return@forEach
            val mpesa = paidFrom == ExpensePaidFrom.MPESA
            val amount = expense.amount.toDouble()
            // recordedAfterCount flags an expense dated before the latest count but created after
            // it, so the count never saw it. For example, with a count at 18:00, an expense dated
            // 14:00 and created at 19:00 is flagged. A null createdAt falls back to the date, so
            // the flag stays false.
            events += Event(
                row = MoneyLedgerRow(
                    id = "e:${expense.id}",
                    kind = MoneyRowKind.EXPENSE,
                    method = if (mpesa) MoneyMethod.MPESA else MoneyMethod.CASH,
                    at = at,
                    cashDelta = if (mpesa) 0.0 else -amount,
                    mpesaDelta = if (mpesa) -amount else 0.0,
                    title = "Expense · ${expense.name}",
                    sourceId = expense.id,
                    by = expense.createdBy,
                    recordedAfterCount = latestCount != null && at < latestCount.countedAt &&
                        (expense.createdAt ?: at) > latestCount.countedAt,
                ),
            )
        }

        // START movements are included here as well. Their rows get rank -1 so they sort ahead of
        // same-instant activity.
        liveMovements.filter { it.occurredAt >= since }.forEach { m ->
            val from = m.from
            val to = m.to
            val kind = when (m.kind) {
                CashMovementKind.DEPOSIT -> MoneyRowKind.DEPOSIT
                CashMovementKind.WITHDRAWAL -> MoneyRowKind.WITHDRAWAL
                CashMovementKind.TRANSFER -> MoneyRowKind.TRANSFER
                CashMovementKind.ADJUSTMENT -> MoneyRowKind.ADJUSTMENT
                CashMovementKind.START -> MoneyRowKind.START
            }
            // Movement deltas come from delta(), so a transfer moves money between the two
            // balances while its total stays unchanged.
            events += Event(
                row = MoneyLedgerRow(
                    id = "m:${m.id}",
                    kind = kind,
                    method = (from ?: to ?: MoneyAccount.CASH).toMethod(),
                    toMethod = if (kind == MoneyRowKind.TRANSFER) to?.toMethod() else null,
                    at = m.occurredAt,
                    cashDelta = delta(from, to, m, MoneyAccount.CASH),
                    mpesaDelta = delta(from, to, m, MoneyAccount.MPESA),
                    title = when (kind) {
                        MoneyRowKind.DEPOSIT -> "Deposit"
                        MoneyRowKind.WITHDRAWAL -> "Withdrawal"
                        MoneyRowKind.TRANSFER -> "Transfer · ${from?.label ?: "?"} → ${to?.label ?: "?"}"
                        // Adjustment titles depend on direction: money leaving M-Pesa lowers it,
                        // money entering it raises it, and otherwise the cash side decides short
                        // or over.
                        MoneyRowKind.ADJUSTMENT -> if (from == MoneyAccount.MPESA) "M-Pesa corrected · lower"
                        else if (to == MoneyAccount.MPESA) "M-Pesa corrected · higher"
                        else if (from == MoneyAccount.CASH) "Write-off · cash short"
                        else "Write-off · cash over"
                        else -> "Money tracking started"
                    },
                    sourceId = m.id,
                    by = m.createdBy,
                    note = m.note,
                    reference = m.reference,
                    // The movement's own amount; a transfer's deltas net to zero across accounts.
                    movedAmount = m.amount,
                ),
                order = if (kind == MoneyRowKind.START) -1 else 0,
            )
        }

        // The opening count is also collected here. An opening dropped at the cutoff is earlier
        // than since and so never appears.
        liveCounts.filter { it.countedAt >= since }.forEach { count ->
            val isOpening = count.id == openingCount?.id
            events += Event(
                row = MoneyLedgerRow(
                    id = "c:${count.id}",
                    kind = if (isOpening) MoneyRowKind.OPENING else MoneyRowKind.COUNT,
                    method = MoneyMethod.CASH,
                    at = count.countedAt,
                    cashDelta = 0.0,
                    mpesaDelta = 0.0,
                    countedAmount = count.countedAmount,
                    sourceId = count.id,
                    by = count.countedBy,
                    note = count.note,
                    isLatestCount = count.id == latestCount?.id,
                    title = if (isOpening) "Money tracking started" else "Cash counted",
                ),
                count = count,
                order = if (isOpening) -1 else 1,
            )
        }

        // At one instant, opening and START (-1) come first, then activity (0), then counts (1),
        // so a count sees that instant's activity. Because sortedWith is stable, remaining ties
        // keep insertion order: payments, refunds, paybacks, expenses, movements, counts.
        val ordered = events.sortedWith(compareBy<Event> { it.row.at }.thenBy { it.order })
        // The fold starts from the carried-in balance, or from zero when there is no carry-in.
        var cash = carriedIn?.cash ?: 0.0
        var mpesa = carriedIn?.mpesa ?: 0.0
        // Cash gap carried from the last count: a count sets it to its difference, and a cash
        // adjustment takes its delta off it.
        var runningGap = carriedIn?.carried ?: 0.0
        // Holds the reconciliation of the latest count only; earlier counts still produce rows but
        // are not returned here.
        var lastResult: CountResult? = null
        // The one extra slot is for the brought-forward anchor.
        val rows = ArrayList<MoneyLedgerRow>(ordered.size + 1)

        // A brought-forward anchor opens the visible window at the carried-in balance; it is not
        // replayed into the fold, which already starts from that balance.
        if (carriedIn != null) {
            // The anchor sits at since, which equals the cutoff, and its deltas and after-balances
            // are both the carried-in amounts.
            rows += MoneyLedgerRow(
                id = "bf:${carriedIn.businessId}",
                kind = MoneyRowKind.BROUGHT_FORWARD,
                method = MoneyMethod.CASH,
                at = since,
                cashDelta = carriedIn.cash,
                mpesaDelta = carriedIn.mpesa,
                title = "Balance brought forward",
                cashAfter = carriedIn.cash,
                mpesaAfter = carriedIn.mpesa,
                sourceId = carriedIn.businessId,
            )
        }

        ordered.forEach { event ->
            val row = event.row
            val count = event.count
            when {
                // The opening replaces the running cash instead of adding to it. The row's
                // cashDelta is rewritten to the counted amount, and M-Pesa is left unchanged.
                count != null && row.kind == MoneyRowKind.OPENING -> {
                    cash = count.countedAmount
                    rows += row.copy(cashDelta = count.countedAmount, cashAfter = cash, mpesaAfter = mpesa)
                }
                // A count never changes the balances. For example, with system cash 1000 and 950
                // counted, difference = -50. With a previous gap of -30, newDifference = -20, and
                // the gap becomes -50.
                count != null -> {
                    val systemCash = cash
                    val difference = count.countedAmount - systemCash
                    val newDifference = difference - runningGap
                    val result = CountResult(count, systemCash, difference, newDifference)
                    runningGap = difference
                    if (count.id == latestCount?.id) lastResult = result
                    rows += row.copy(
                        cashAfter = cash,
                        mpesaAfter = mpesa,
                        expected = systemCash,
                        countDifference = difference,
                        newDifference = newDifference,
                    )
                }
                else -> {
                    cash += row.cashDelta
                    mpesa += row.mpesaDelta
                    // A cash adjustment closes the gap. With a gap of -50, a cash write-off of 50
                    // gives cashDelta -50, so the gap becomes 0. M-Pesa adjustments have cashDelta
                    // 0 and leave the gap alone.
                    if (row.kind == MoneyRowKind.ADJUSTMENT) runningGap -= row.cashDelta
                    rows += row.copy(cashAfter = cash, mpesaAfter = mpesa)
                }
            }
        }

        // Today's line: only the USER's real money activity today — counts/anchors excluded.
        var todayNet = 0.0
        var todayIn = 0.0
        var todayOut = 0.0
        // Rows flagged isCount, START rows and the brought-forward anchor are left out of today's
        // totals.
        rows.forEach { row ->
            if (row.isCount || row.kind == MoneyRowKind.START || row.kind == MoneyRowKind.BROUGHT_FORWARD) return@forEach
            // "Today" is judged by each row's local date in the given time zone.
            if (row.at.toLocalDateTime(timeZone).date != today) return@forEach
            val net = row.amount
            todayNet += net
            // In and out use only the cash delta. For example, a 200 cash sale adds 200 to in, and
            // an 80 cash expense adds 80 to out. M-Pesa rows have cashDelta 0 and add nothing to
            // either.
            if (row.cashDelta > 0) todayIn += row.cashDelta else todayOut -= row.cashDelta
        }

        // hasBaseline is set because an anchor was found. trackingSince prefers the carry-in's own
        // value over since, and rows are reversed so the newest comes first.
        return MoneyInHandSnapshot(
            hasBaseline = true,
            cash = cash,
            mpesa = mpesa,
            todayNet = todayNet,
            todayCashIn = todayIn,
            todayCashOut = todayOut,
            lastCount = lastResult,
            trackingSince = carriedIn?.trackingSince ?: since,
            rows = rows.asReversed().toList(),
        )
    }

    /**
     * Adds the amount when the account is the destination and subtracts it when it is the source.
     * For example, a 300 CASH→MPESA transfer gives -300 cash and +300 M-Pesa.
     */
    private fun delta(from: MoneyAccount?, to: MoneyAccount?, m: CashMovementDomain, account: MoneyAccount): Double {
        val toSide = if (to == account) m.amount else 0.0
        val fromSide = if (from == account) m.amount else 0.0
        return toSide - fromSide
    }
}
