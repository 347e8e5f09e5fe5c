/*
 * Hands an edited expense to updateExpense unchanged. No image is passed on this path.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

internal suspend fun ExpenseScreenModel.updateExpenseStep3(
        item: ExpenseDomain,
    ) {
        updateExpense(item)
    }
