/*
 * Enumerates the expense sheet kinds, and DELETE is the only value.
 */
package com.garmenix.project.ui.screens.expense

internal enum class ExpenseSheet {
    DELETE
}
