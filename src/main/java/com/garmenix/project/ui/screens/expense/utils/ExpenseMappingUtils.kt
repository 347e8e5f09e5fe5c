package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.utils.coverage
import com.garmenix.project.ui.screens.expense.models.ExpenseDetailUi
import com.garmenix.project.ui.screens.expense.models.ExpenseRowUi
import com.garmenix.project.ui.utils.formatPeriodDay

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Maps domain expenses into expense screen UI models.
 */

/** Maps a domain expense to a row in the expenses list. */
fun ExpenseDomain.toRowUi(
    categories: ExpenseCategoryIndex,
    today: LocalDate,
    timeZone: TimeZone
): ExpenseRowUi {
    // With no effective date the row falls back to today and has no time, so the "Today HH:MM"
    // form is skipped.
    val local = effectiveDate?.toLocalDateTime(timeZone)
    val date = local?.date ?: today
    // Both checks are needed: a fallback date equals today but has no hour or minute to show.
    val whenText = if (date == today && local != null) {
        "Today ${local.hour.toString().padStart(2, '0')}:${local.minute.toString().padStart(2, '0')}"
    } else {
        formatPeriodDay(date, today)
    }
    // Approval state and the period this expense covers, in owner-friendly plain words.
    val covers = approvalLabel() ?: coversLabel(categories.countsInProfit(categoryId), today, timeZone)
    // "That day" and "—" add nothing beside the date, so they are left out of the subtitle.
    val coversMeta = if (covers == "That day" || covers == "—") "" else " · $covers"
    return ExpenseRowUi(
        id,
        name,
        name
            .trim()
            .firstOrNull()
            ?.uppercaseChar()
            ?.toString() ?: "?",
        "${categories.leaf(categoryId)} · ${effectivePaidFrom.label()} · $whenText$coversMeta",
        amount.toDouble(),
        date,
        supplierName ?: "",
        categories.path(categoryId),
        effectivePaidFrom.label(),
        if (date == today) "Today" else formatPeriodDay(date, today),
        covers,
    )
}

/** "Waiting for approval" / "Not approved" for expenses that don't count as spent yet; null when approved. */
fun ExpenseDomain.approvalLabel(): String? = when (approvalStatus) {
    // Null lets callers fall through to the coverage label.
    ExpenseApprovalStatus.APPROVED -> null
    ExpenseApprovalStatus.PENDING -> "Waiting for approval"
    ExpenseApprovalStatus.REJECTED -> "Not approved"
}

/**
 * Plain words for the period an expense covers — "That day", "1–30 May", "21 May – 11 Jun".
 * Costs that don't count in profit show "Not in profit" instead of a date they don't use.
 */
fun ExpenseDomain.coversLabel(
    countsInProfit: Boolean,
    today: LocalDate,
    timeZone: TimeZone
): String {
    // This is checked before coverage, so costs outside profit never show a date range.
    if (!countsInProfit) return "Not in profit"
    val range = coverage(timeZone) ?: return "—"
    return if (range.start == range.endInclusive) "That day" else dateRangeLabel(range.start, range.endInclusive, today)
}

private fun dateRangeLabel(start: LocalDate, end: LocalDate, today: LocalDate): String {
    // The enum name gives the short form, for example MAY becomes "May" and JUNE becomes "Jun".
    fun month(date: LocalDate): String =
        date.month.name
            .lowercase()
            .replaceFirstChar { it.uppercase() }
            .take(3)

    /** " <year>" when the date is outside the current year, empty otherwise. */
    fun year(date: LocalDate): String = if (date.year != today.year) " ${date.year}" else ""

    // The year is shown only when a date falls outside today's year. With today in 2025, 28 Dec
    // 2024 to 3 Jan 2025 reads "28 Dec 2024 – 3 Jan".
    return if (start.year == end.year && start.month == end.month) {
        "${start.day}–${end.day} ${month(end)}${year(end)}"
    } else {
        "${start.day} ${month(start)}${if (start.year != end.year) year(start) else ""} – " +
            "${end.day} ${month(end)}${year(end)}"
    }
}

/** Maps a domain expense to the detail modal's model, with plain-language notes. */
fun ExpenseDomain.toDetailUi(
    categories: ExpenseCategoryIndex,
    recordedBy: String,
    today: LocalDate,
    timeZone: TimeZone
): ExpenseDetailUi {
    // Unlike the row, a missing date shows "—" here rather than falling back to today.
    val local = effectiveDate?.toLocalDateTime(timeZone)
    val dateText = local?.let {
        "${formatPeriodDay(it.date, today)}, ${
            it.hour.toString().padStart(2, '0')
        }:${it.minute.toString().padStart(2, '0')}"
    } ?: "—"

    val recurring = recurrenceFrequency?.let { freq ->
        "${freq.label}${nextOccurrenceDate?.let { " · next ${formatPeriodDay(it, today)}" } ?: ""}"
    } ?: "No"

    return ExpenseDetailUi(
        name,
        amount.toDouble(),
        listOf(
            "Category" to categories.path(categoryId),
            "Paid from" to effectivePaidFrom.label(),
            "Date" to dateText,
            // Whether this cost shows up against the period's profit and, if so, which dates it covers.
            "Counts in profit" to coversLabel(categories.countsInProfit(categoryId), today, timeZone),
            "Supplier" to (supplierName?.takeIf { it.isNotBlank() } ?: "—"),
            "Recurring" to recurring,
            "Recorded by" to recordedBy
        ) + listOfNotNull(
            description.takeIf { it.isNotBlank() }?.let { "Description" to it }
        ),
        image?.takeIf { it.isNotBlank() },
        // What deleting this expense gives back. Unapproved expenses never counted, so nothing comes back.
        if (approvalStatus != ExpenseApprovalStatus.APPROVED) {
            "Nothing goes back into money in hand or profit. It syncs to other devices as deleted."
        } else when (effectivePaidFrom) {
            // Cash and M-Pesa balances get the amount back, while owner-paid costs only changed
            // profit.
            ExpensePaidFrom.CASH -> "The ${formatCurrency(amount.toDouble())} goes back into Cash."
            ExpensePaidFrom.MPESA -> "The ${formatCurrency(amount.toDouble())} goes back into M-Pesa."
            ExpensePaidFrom.OWNER -> "Profit goes up by ${formatCurrency(amount.toDouble())}."
        } + " It syncs to other devices as deleted.",
        // Explains why an unapproved expense doesn't count yet; null when approved.
        when (approvalStatus) {
            ExpenseApprovalStatus.APPROVED -> null
            ExpenseApprovalStatus.PENDING ->
                "Waiting for the owner's approval. It doesn't count in money in hand or profit until it's approved."
            ExpenseApprovalStatus.REJECTED ->
                "The owner didn't approve this. It doesn't count in money in hand or profit."
        },
    )
}
