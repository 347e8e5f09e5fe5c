/*
 * Passes the expense and its nullable image bytes straight to createExpense and adds no logic of
 * its own.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

internal suspend fun ExpenseScreenModel.createExpenseStep6(
        item: ExpenseDomain,
        imageBytes: ByteArray?,
    ) {
        createExpense(item, imageBytes)
    }
