/*
 * Turns a money-in-hand snapshot into the flat list the movements screen draws: day headers, each
 * followed by ready-formatted rows. buildMovementEntries filters, orders and groups the ledger
 * rows by local day, then hands each row to toRowUi. toRowUi picks the row's tone, which drives
 * its amount text, sign and icon, and works out its count status. The owner-only void and
 * write-off values are set only on rows for the latest count.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.domain.usecases.money.MoneyLedgerRow
import com.garmenix.project.domain.usecases.money.MoneyMethod
import com.garmenix.project.domain.usecases.money.MoneyRowKind
import com.garmenix.project.ui.utils.formatPeriodDay
import kotlin.math.abs
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The ledger rows that [filter] keeps, newest first, each day led by a header. Only the owner
 * gets the void and write-off actions, and only on the latest count.
 */
fun buildMovementEntries(
    snapshot: MoneyInHandSnapshot,
    filter: MovementsFilter,
    today: LocalDate,
    timeZone: TimeZone,
    isOwner: Boolean,
    nameFor: (String?) -> String,
): List<MovementListEntry> {
    val kept = snapshot.rows
        .filter { row ->
            when (filter) {
                // The when lists every filter with no else branch, so a new filter value must get
                // a rule here before this compiles.
                MovementsFilter.ALL -> true
                MovementsFilter.CASH -> row.touchesCash
                MovementsFilter.MPESA -> row.touchesMpesa
                MovementsFilter.MOVED -> row.kind in MOVED_KINDS
            }
        }
        .sortedByDescending { it.at }
    // groupBy keeps the order in which each day is first met and the order of rows inside a day,
    // so after the descending sort both days and rows come out newest first. Days are taken in the
    // given time zone, so an instant late in a UTC evening can fall on the next local day in a
    // zone ahead of UTC. No kept rows gives an empty list with no headers.
    return kept
        .groupBy { it.at.toLocalDateTime(timeZone).date }
        .flatMap { (day, rows) ->
            val dayLabel = if (day == today) "Today" else formatPeriodDay(day, today)
            // Each day yields one header and then its rows. For example, two rows today and one
            // yesterday give Header("Today"), Row, Row, then a header labelled by formatPeriodDay
            // and one Row.
            listOf<MovementListEntry>(MovementListEntry.Header(dayLabel)) +
                rows.map { MovementListEntry.Row(it.toRowUi(dayLabel, timeZone, isOwner, nameFor)) }
        }
}

/**
 * Row kinds kept by the MOVED filter; every other kind is hidden under it.
 */
private val MOVED_KINDS = setOf(MoneyRowKind.DEPOSIT, MoneyRowKind.WITHDRAWAL, MoneyRowKind.TRANSFER, MoneyRowKind.ADJUSTMENT)

private fun MoneyMethod.label(): String = when (this) {
    MoneyMethod.CASH -> "Cash"
    MoneyMethod.MPESA -> "M-Pesa"
    MoneyMethod.BANK -> "Bank"
}

private fun MoneyLedgerRow.toRowUi(
    dayLabel: String,
    timeZone: TimeZone,
    isOwner: Boolean,
    nameFor: (String?) -> String,
): MovementRowUi {
    // Branch order decides the tone. A count row is COUNT even when its amount is negative, and a
    // transfer is MOVE whatever its sign. Only after those does the sign split OUT from IN, with
    // zero counting as IN.
    val tone = when {
        isCount -> MovementTone.COUNT
        kind == MoneyRowKind.TRANSFER -> MovementTone.MOVE
        amount < 0 -> MovementTone.OUT
        else -> MovementTone.IN
    }
    // A transfer moves money without changing the total, so its moved amount is shown instead.
    val shown = if (tone == MovementTone.MOVE) movedAmount else amount
    // The sign comes from the tone, and the number is always passed through abs. For example, an
    // amount of -500 gives OUT, a minus sign, KSh and formatCurrency(500). A count shows its
    // counted amount, or an empty string when none was recorded.
    val amountText = when (tone) {
        MovementTone.IN -> "+KSh ${formatCurrency(abs(shown))}"
        MovementTone.OUT -> "−KSh ${formatCurrency(abs(shown))}"
        MovementTone.MOVE -> "KSh ${formatCurrency(abs(shown))}"
        MovementTone.COUNT -> countedAmount?.let { "KSh ${formatCurrency(it)}" } ?: ""
    }
    // newDifference takes priority over countDifference when both are set.
    val difference = newDifference ?: countDifference
    val countLabel = when {
        !isCount || difference == null -> null
        // Differences under 0.005 either way count as matched. For example, 0.004 reads Matched,
        // while -120 reads Short KSh with formatCurrency(120).
        abs(difference) < 0.005 -> "Matched"
        difference < 0 -> "Short KSh ${formatCurrency(abs(difference))}"
        else -> "Over KSh ${formatCurrency(difference)}"
    }
    // Hours and minutes are zero-padded from the local time, so 9:05 becomes 09:05.
    val local = at.toLocalDateTime(timeZone)
    // balance and cashAfter hold the same text. amountValue is abs(shown), so for a count it
    // follows amount rather than countedAmount. A null by gives an empty string without calling
    // nameFor.
    return MovementRowUi(
        id = id,
        title = title,
        subtitle = listOfNotNull(method.label(), note?.takeIf { it.isNotBlank() }).joinToString(" · "),
        icon = when (tone) {
            MovementTone.IN -> "↓"
            MovementTone.OUT -> "↑"
            MovementTone.MOVE -> "⇄"
            MovementTone.COUNT -> "✓"
        },
        tone = tone,
        amount = amountText,
        balance = "KSh ${formatCurrency(cashAfter)}",
        tag = if (recordedAfterCount) "After count" else null,
        voidCountId = sourceId.takeIf { kind == MoneyRowKind.COUNT && isLatestCount && isOwner },
        writeOffDifference = difference?.takeIf {
            // This uses the same 0.005 threshold as the count label, so a row labelled Matched
            // never offers a write-off. Voiding and write-off both test kind == COUNT rather than
            // isCount, together with isLatestCount and isOwner.
            kind == MoneyRowKind.COUNT && isLatestCount && isOwner && abs(it) >= 0.005
        },
        countStatus = countLabel,
        countTone = if (isCount) MovementTone.COUNT else null,
        time = "${local.hour.toString().padStart(2, '0')}:${local.minute.toString().padStart(2, '0')}",
        method = toMethod?.let { "${method.label()} → ${it.label()}" } ?: method.label(),
        by = by?.let(nameFor).orEmpty(),
        cashAfter = "KSh ${formatCurrency(cashAfter)}",
        mpesaAfter = "KSh ${formatCurrency(mpesaAfter)}",
        subtitleExtra = reference?.takeIf { it.isNotBlank() }.orEmpty(),
        dayLabel = dayLabel,
        atMillis = at.toEpochMilliseconds(),
        amountValue = abs(shown),
        countedLabel = countedAmount?.let { "Counted KSh ${formatCurrency(it)}" },
        expectedLabel = expected?.let { "Expected KSh ${formatCurrency(it)}" },
        countChange = countLabel,
    )
}
