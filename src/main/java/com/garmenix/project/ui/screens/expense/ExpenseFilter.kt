package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex

data class ExpenseFilter(
    val categoryId: String? = null,
    val paidFrom: ExpensePaidFrom? = null,
) {
    /**
     * Counts the non-null filters, from 0 to 2. For example, only paidFrom set gives 1.
     */
    val count: Int get() = listOfNotNull(categoryId, paidFrom).size

    /** Resolve [categoryId] to the set of category ids it covers
     * (itself + every descendant) via [index], or null when no category
     * filter is applied. */
    fun categoryIds(index: ExpenseCategoryIndex): Set<String>? = categoryId?.let(index::descendantsAndSelf)
}
