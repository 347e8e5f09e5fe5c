package com.garmenix.project.ui.screens.expense.models

import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import kotlinx.datetime.LocalDate

/**
 * The fields a blank (or filled) expense form holds. Both add and edit use this.
 */
data class ExpenseFormState(
    val date: LocalDate,
    val amount: String = "",
    val name: String = "",
    val paidFrom: ExpensePaidFrom = ExpensePaidFrom.CASH,
    val categoryId: String? = null,
    val recurring: Boolean = false,
    val frequency: RecurrenceFrequency = RecurrenceFrequency.MONTHLY,
    val endsOn: LocalDate? = null,
    /** True when the supplier/details/receipt block is open. */
    val showOptional: Boolean = false,
    val supplier: String = "",
    val description: String = "",
    val receiptBytes: ByteArray? = null,
    val receiptName: String? = null,
    /** Set once a save was attempted, so errors surface then and not before. */
    val tried: Boolean = false,
    /** The expense being edited, or null when adding a new one. */
    val editing: ExpenseDomain? = null,
    /** What span this expense paid for. */
    val coverage: ExpenseCoverage = ExpenseCoverage.DAY,
    /** Where the span starts — null means the span starts on [date]. */
    val coverageStart: LocalDate? = null,
    /** Whether a coverage was explicitly chosen. */
    val coverageChosen: Boolean = false
) {
    /**
     * With no coverageStart, the span begins on the expense date, and coverageTo is derived from
     * that start.
     */
    val coverageFrom: LocalDate
        get() = coverageStart ?: date
    val coverageTo: LocalDate
        get() = coverage.endFrom(coverageFrom)

    /**
     * Commas are stripped before parsing, so "1,250.50" gives 1250.5. Empty or unparseable text
     * gives 0.0, which fails validation instead of throwing.
     */
    val amountValue: Double
        get() = amount.replace(",", "").toDoubleOrNull() ?: 0.0
    /**
     * Both error flags stay false until tried is set, so a fresh form shows none.
     */
    val amountError: Boolean
        get() = tried && amountValue <= 0
    val nameError: Boolean
        get() = tried && name.isBlank()
    /**
     * Unlike the error flags, this ignores tried, so it holds from the first keystroke.
     */
    val isValid: Boolean
        get() = amountValue > 0 && name.isNotBlank()

    /**
     * The form after "Add next": the date, payment, category, optional block,
     * edited expense and coverage span stay.
     */
    fun nextEntry(): ExpenseFormState = copy(
        amount = "",
        name = "",
        recurring = false,
        frequency = RecurrenceFrequency.MONTHLY,
        endsOn = null,
        supplier = "",
        description = "",
        receiptBytes = null,
        receiptName = null,
        tried = false,
        coverageChosen = false
    )
}
