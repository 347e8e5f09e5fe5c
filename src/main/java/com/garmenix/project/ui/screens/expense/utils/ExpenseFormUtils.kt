package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import com.garmenix.project.domain.models.supabase.inventory.plusRecurrencePeriod
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormPreview
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.models.ExpensePresetUi
import com.garmenix.project.ui.screens.expense.models.ExpenseShortfall
import com.garmenix.project.ui.utils.formatPeriodDay

import java.util.Locale

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlin.uuid.Uuid

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Only today and the day before get a word prefix; every other date, including future ones, shows
 * the formatPeriodDay text alone.
 */
internal fun formDateLabel(date: LocalDate, today: LocalDate): String = when (date) {
    today -> "Today, ${formatPeriodDay(date, today)}"
    today.minus(DatePeriod(days = 1)) -> "Yesterday, ${formatPeriodDay(date, today)}"
    else -> formatPeriodDay(date, today)
}

internal fun MoneyInHandSnapshot.toExpenseFormMoney(timeZone: TimeZone): ExpenseFormMoney {
    // With no recorded count, lastCountDate is null and the label becomes an empty string.
    val countedAt = lastCount?.count?.countedAt?.toLocalDateTime(timeZone)
    // The label adds zero-padded hours and minutes to the day, so 9:05 shows as "09:05".
    return ExpenseFormMoney(
        hasBaseline = hasBaseline,
        cash = cash,
        mpesa = mpesa,
        lastCountDate = countedAt?.date,
        lastCountLabel = countedAt?.let {
            "${formatPeriodDay(it.date, it.date)}, ${it.hour.toString().padStart(2, '0')}:${it.minute.toString().padStart(2, '0')}"
        }.orEmpty(),
        trackingSince = trackingSince?.toLocalDateTime(timeZone)?.date,
    )
}

/**
 * Sorting newest first before distinctBy keeps the latest expense for each trimmed,
 * case-insensitive name, and at most six presets are returned.
 */
internal fun expensePresets(expenses: List<ExpenseDomain>): List<ExpensePresetUi> =
    expenses
        .sortedByDescending { it.effectiveDate }
        .distinctBy { it.name.trim().lowercase(Locale.ROOT) }
        .take(6)
        .map { expense ->
            ExpensePresetUi(
                label = "${expense.name} · ${formatDecimal(expense.amount.toDouble(), 0).replace(".00", "")}",
                expense = expense,
            )
        }

internal fun calculateExpenseFormPreview(
    form: ExpenseFormState,
    money: ExpenseFormMoney,
    timeZone: TimeZone,
): ExpenseFormPreview {
    val tracking = money.trackingSince
    val count = money.lastCountDate
    // An expense dated before tracking began deducts nothing, and beforeCount is only set when
    // beforeTracking is not.
    val beforeTracking = tracking != null && form.date < tracking
    val beforeCount = !beforeTracking && count != null && form.date < count
    val original = form.editing
    val originalDate = original?.effectiveDate?.toLocalDateTime(timeZone)?.date
    // An edited expense counts as already deducted when it falls on or after the tracking start,
    // or when there is no tracking start, so its old amount is added back to the account it came
    // from to avoid subtracting it twice.
    val originalCounts = original != null && (tracking?.let { (originalDate ?: form.date) >= it } ?: true)
    val originalAmount = original?.amount?.toDouble() ?: 0.0
    // Example: cash 500, an edited cash expense of 200 and a form amount of 250 give cashBase 700
    // and cashIfCash 450.
    val cashBase = money.cash + if (originalCounts && original.effectivePaidFrom == ExpensePaidFrom.CASH) originalAmount else 0.0
    val mpesaBase = money.mpesa + if (originalCounts && original.effectivePaidFrom == ExpensePaidFrom.MPESA) originalAmount else 0.0
    val deductedAmount = if (beforeTracking) 0.0 else form.amountValue
    return ExpenseFormPreview(
        beforeCount = beforeCount,
        beforeTracking = beforeTracking,
        cashBase = cashBase,
        cashIfCash = cashBase - deductedAmount,
        cashAfter = if (form.paidFrom == ExpensePaidFrom.CASH) cashBase - deductedAmount else cashBase,
        mpesaBase = mpesaBase,
        mpesaIfMpesa = mpesaBase - deductedAmount,
    )
}

internal fun expenseShortfall(
    form: ExpenseFormState,
    money: ExpenseFormMoney,
    preview: ExpenseFormPreview,
): ExpenseShortfall? {
    // No baseline, a date before tracking, or an owner payment never reports a shortfall.
    if (!money.hasBaseline || preview.beforeTracking) return null
    val (account, base, current) = when (form.paidFrom) {
        ExpensePaidFrom.CASH -> Triple(MoneyAccount.CASH, preview.cashBase, money.cash)
        ExpensePaidFrom.MPESA -> Triple(MoneyAccount.MPESA, preview.mpesaBase, money.mpesa)
        ExpensePaidFrom.OWNER -> return null
    }
    val amount = form.amountValue
    val after = base - amount
    // The 0.005 margins absorb rounding. There is also no shortfall when the result is not below
    // the current balance, which is the case when an edit makes things no worse than now.
    if (amount <= 0 || after >= -0.005 || after >= current - 0.005) return null
    // Short is capped at the amount: base 300 and amount 500 give short 200, while base -100 and
    // amount 50 give 50.
    return ExpenseShortfall(account = account, balance = base, amount = amount, short = min(-after, amount))
}

/** True when saving this form needs approval under [policy]; edits that keep the amount never do. */
internal fun ExpenseFormState.needsApproval(policy: ExpensePolicyDomain, isOwner: Boolean): Boolean {
    if (!(editing == null || editing.amount.toDouble() != amountValue)) return false
    return policy.needsApproval(amountValue, isOwner)
}

/** Marks the expense as pending approval when [needsApproval] is set. */
internal fun ExpenseDomain.withApproval(needsApproval: Boolean): ExpenseDomain =
    if (!needsApproval) {
        this
    } else {
        // Approver fields are cleared so an earlier approval does not carry over to the pending
        // expense.
        copy(
            approvalStatus = ExpenseApprovalStatus.PENDING,
            approvedBy = null,
            approvedAt = null,
        )
    }

internal fun findDuplicateExpense(
    form: ExpenseFormState,
    expenses: List<ExpenseDomain>,
    now: Instant,
    timeZone: TimeZone,
): ExpenseDomain? {
    // Duplicate checks run only for new entries, never for edits.
    if (form.editing != null) return null
    val name = form.name.trim().lowercase(Locale.ROOT)
    return expenses
        .filter {
            // A match needs the same trimmed, case-insensitive name and an amount within 0.005.
            it.name.trim().lowercase(Locale.ROOT) == name &&
                abs(it.amount - form.amountValue) < 0.005
        }
        .filter { expense ->
            val createdAt = expense.createdAt ?: expense.effectiveDate
            // The candidate must fall on the form's date or have been created, or failing that
            // dated, less than two hours ago. The latest match wins, and undated ones rank last.
            expense.localDate(timeZone) == form.date ||
                (createdAt != null && now - createdAt < 2.toDuration(DurationUnit.HOURS))
        }
        .maxByOrNull { it.createdAt ?: it.effectiveDate ?: Instant.DISTANT_PAST }
}

internal fun duplicateExpenseMessage(
    duplicate: ExpenseDomain,
    now: Instant,
    today: LocalDate,
    timeZone: TimeZone,
): String {
    val createdAt = duplicate.createdAt ?: duplicate.effectiveDate
    val minutes = createdAt?.let { (now - it).inWholeMinutes }
    val local = createdAt?.toLocalDateTime(timeZone)
    // Example: an expense created 45 minutes ago reads "45 min ago". A timestamp from earlier
    // today reads "today at HH:mm", and one with no timestamp reads "already".
    val age = when {
        minutes == null || local == null -> "already"
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        local.date == today -> "today at ${local.hour.toString().padStart(2, '0')}:${local.minute.toString().padStart(2, '0')}"
        else -> "on ${formatPeriodDay(local.date, today)}"
    }
    return "You added ${duplicate.name} · ${formatDecimal(duplicate.amount.toDouble(), 0).replace(".00", "")} $age. Add it again?"
}

/**
 * A non-recurring expense defaults the frequency to MONTHLY. The optional section opens when a
 * supplier or description exists, and coverageStart is kept only when it differs from the
 * expense's own date.
 */
internal fun expenseFormStateFrom(expense: ExpenseDomain, timeZone: TimeZone, today: LocalDate): ExpenseFormState =
    ExpenseFormState(
        date = expense.localDate(timeZone) ?: today,
        amount = formatDecimal(expense.amount.toDouble(), 0),
        name = expense.name,
        paidFrom = expense.effectivePaidFrom,
        categoryId = expense.categoryId,
        recurring = expense.recurrenceFrequency != null,
        frequency = expense.recurrenceFrequency ?: RecurrenceFrequency.MONTHLY,
        endsOn = expense.recurrenceEndDate,
        showOptional = !expense.supplierName.isNullOrBlank() || expense.description.isNotBlank(),
        supplier = expense.supplierName.orEmpty(),
        description = expense.description,
        editing = expense,
        coverage = coveragePreset(expense),
        coverageStart = expense.coverageStart?.takeIf { it != expense.localDate(timeZone) },
        coverageChosen = true,
    )

/**
 * Map a stored coverage interval back onto a preset: the first preset whose end, counted from the
 * stored start, matches the stored end date. Falls back to a plain day when the interval is
 * incomplete or nothing matches.
 */
private fun coveragePreset(expense: ExpenseDomain): ExpenseCoverage {
    val start = expense.coverageStart ?: return ExpenseCoverage.DAY
    val end = expense.coverageEnd ?: return ExpenseCoverage.DAY
    return ExpenseCoverage.entries.firstOrNull { it.endFrom(start) == end } ?: ExpenseCoverage.DAY
}

internal fun ExpenseFormState.toDomain(
    businessId: String,
    userId: String,
    timeZone: TimeZone,
): ExpenseDomain {
    val now = OraClock.now()
    val editing = editing
    // The original time of day is kept while the date stays the same; otherwise the current time
    // is used.
    val time = editing?.effectiveDate
        ?.toLocalDateTime(timeZone)
        ?.time
        ?.takeIf { editing.localDate(timeZone) == date }
        ?: now.toLocalDateTime(timeZone).time
    val effectiveDate = LocalDateTime(date, time).toInstant(timeZone)
    // The stored next occurrence survives only when the frequency is unchanged. Otherwise it is
    // recomputed from the form date, and it is null when the expense is not recurring.
    val nextOccurrenceDate = when {
        !recurring -> null
        editing?.recurrenceFrequency == frequency && editing.nextOccurrenceDate != null -> editing.nextOccurrenceDate
        else -> date.plusRecurrencePeriod(frequency)
    }
    // A new expense starts from a fresh random id and the current user before the form fields are
    // copied over it, while an edit keeps its id and createdAt.
    return (editing ?: ExpenseDomain(
        businessId = businessId,
        id = Uuid.random().toString(),
        description = "",
        amount = 0f,
        paymentMethod = PaymentMethod.CASH,
        createdBy = userId,
        createdAt = now,
        image = null,
    )).copy(
        name = name.trim(),
        amount = amountValue.toFloat(),
        description = description.trim(),
        categoryId = categoryId,
        paymentMethod = if (paidFrom == ExpensePaidFrom.MPESA) PaymentMethod.M_PESA else PaymentMethod.CASH,
        paidFrom = paidFrom,
        supplierName = supplier.trim().takeIf { it.isNotBlank() },
        expenseDate = effectiveDate,
        recurrenceFrequency = if (recurring) frequency else null,
        nextOccurrenceDate = nextOccurrenceDate,
        recurrenceEndDate = if (recurring) endsOn else null,
        createdAt = if (editing != null) editing.createdAt else now,
        coverageStart = coverageFrom,
        coverageEnd = coverageTo,
    )
}

internal fun receiptSizeLabel(bytes: Int): String =
    if (bytes >= 1_048_576) {
        // Integer division truncates to one decimal place: 1,572,864 bytes gives 15, then 1.5 MB.
        // Below one megabyte, sizes round down to KB with a floor of 1, so 300 bytes shows as 1
        // KB.
        val megabytes = bytes * 10 / 1_048_576 / 10.0
        "$megabytes MB"
    } else {
        "${max(1, bytes / 1024)} KB"
    }
