/*
 * Carries the expense copies generated in one pass and the templates whose schedules were
 * advanced.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

data class RecurringExpenseGenerationResult(
    val newInstances: List<ExpenseDomain>,
    val updatedTemplates: List<ExpenseDomain>,
)
