/*
 * Delegates to updateExpense with the given expense. Unlike the create steps, it takes no image
 * bytes.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

internal suspend fun ExpenseScreenModel.updateExpenseStep4(
        item: ExpenseDomain,
    ) {
        updateExpense(item)
    }
