/*
 * Defines the default count of expenses shown, which AllExpensesQuery uses as its initial visible
 * value.
 */
package com.garmenix.project.ui.screens.expense.models

internal const val ALL_EXPENSES_PAGE_SIZE = 20
