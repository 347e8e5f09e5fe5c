/*
 * Forwards a new expense and its optional image bytes to createExpense without changing either.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

internal suspend fun ExpenseScreenModel.createExpenseStep5(
        item: ExpenseDomain,
        imageBytes: ByteArray?,
    ) {
        createExpense(item, imageBytes)
    }
