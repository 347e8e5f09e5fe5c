/*
 * Turns recurring expense templates into one-off expense records for each due date up to today and
 * moves each template's next date forward. Templates without a frequency or next date are skipped.
 * Occurrence ids come deterministically from the template id and the date, so regenerating a date
 * gives the same id. coverageFor shifts the template's coverage window onto each occurrence. The
 * caller receives both lists to store.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.plusRecurrencePeriod
import com.garmenix.project.domain.utils.deterministicUuid

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

object RecurringExpenseGenerator {
    /**
     * This is a per-call cap. When it is hit, nextOccurrenceDate stays at the next unprocessed
     * date, so a later call continues from there.
     */
    private const val MAX_OCCURRENCES_PER_TEMPLATE = 36

    fun occurrenceId(templateId: String, occurrenceDate: LocalDate): String =
        deterministicUuid(templateId, "recurrence", occurrenceDate.toString())

    fun generateDueOccurrences(
        recurringExpenses: List<ExpenseDomain>,
        today: LocalDate,
    ): RecurringExpenseGenerationResult {
        val newInstances = mutableListOf<ExpenseDomain>()
        val updatedTemplates = mutableListOf<ExpenseDomain>()

        for (template in recurringExpenses) {
            val frequency = template.recurrenceFrequency ?: continue
            var scheduledDate = template.nextOccurrenceDate ?: continue
            var generatedCount = 0

            while (
                scheduledDate <= today &&
                (template.recurrenceEndDate == null || scheduledDate <= template.recurrenceEndDate) &&
                generatedCount < MAX_OCCURRENCES_PER_TEMPLATE
            ) {
                // Each occurrence is pinned to noon in the system zone, so converting back with
                // that zone yields scheduledDate.
                val occurrenceInstant = LocalDateTime(scheduledDate, LocalTime(12, 0))
                    .toInstant(TimeZone.currentSystemDefault())
                val coverage = coverageFor(template, scheduledDate)
                // Each occurrence is a one-off expense: recurrence settings are cleared on the copy
                newInstances += template.copy(
                    id = occurrenceId(template.id, scheduledDate),
                    expenseDate = occurrenceInstant,
                    createdAt = occurrenceInstant,
                    lastUpdated = null,
                    recurrenceFrequency = null,
                    nextOccurrenceDate = null,
                    recurrenceEndDate = null,
                    coverageStart = coverage?.start,
                    coverageEnd = coverage?.endInclusive,
                )
                scheduledDate = scheduledDate.plusRecurrencePeriod(frequency)
                generatedCount++
            }

            // Templates with no due date are left out of updatedTemplates entirely.
            if (generatedCount > 0) {
                // For example, with a monthly schedule, next Jan 10, end Feb 15 and today Mar 1,
                // the loop makes Jan 10 and Feb 10 and stops at Mar 10. Since Mar 10 is past the
                // end, the recurrence fields are cleared.
                val hasMore = template.recurrenceEndDate == null || scheduledDate <= template.recurrenceEndDate
                updatedTemplates += template.copy(
                    recurrenceFrequency = if (hasMore) frequency else null,
                    nextOccurrenceDate = if (hasMore) scheduledDate else null,
                    recurrenceEndDate = if (hasMore) template.recurrenceEndDate else null,
                )
            }
        }

        return RecurringExpenseGenerationResult(newInstances, updatedTemplates)
    }

    /**
     * Keeps the template's offset from payment date to coverage start and its coverage length. For
     * example, with payment Jan 5 and coverage Jan 1–31, occurrence Feb 5 gets offset −4 and
     * starts Feb 1. Without a matching preset, it ends 30 days later, on Mar 3.
     */
    private fun coverageFor(
        expense: ExpenseDomain,
        occurrence: LocalDate,
    ): ClosedRange<LocalDate>? {
        val sourceStart = expense.coverageStart ?: return null
        val sourceEnd = expense.coverageEnd ?: return null
        // With no effective date, the payment date falls back to the coverage start, which makes
        // the offset zero.
        val sourcePayment = expense.effectiveDate
            ?.toLocalDateTime(TimeZone.currentSystemDefault())
            ?.date
            ?: sourceStart
        val start = occurrence.plus(sourcePayment.daysUntil(sourceStart), DateTimeUnit.DAY)
        // A matching preset recomputes the end from the new start through endFrom. Otherwise the
        // fixed day count is reused.
        val preset = ExpenseCoverage.entries.find { it.endFrom(sourceStart) == sourceEnd }
        val end = preset?.endFrom(start) ?: start.plus(sourceStart.daysUntil(sourceEnd), DateTimeUnit.DAY)
        return start..end
    }

}
