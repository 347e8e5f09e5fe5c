package com.garmenix.project.ui.screens.expense.models

/**
 * The callbacks of the expense form. [onChange] is the one funnel every field edit goes through with the new
 * [ExpenseFormState]; [onSave] takes whether another expense is to be added afterwards.
 */
data class ExpenseFormCallbacks(
    val onChange: (ExpenseFormState) -> Unit,
    val onClose: () -> Unit,
    val onPickCategory: () -> Unit,
    val onEarlierDate: () -> Unit,
    val onPickEndDate: () -> Unit,
    val onPickCoverageStart: () -> Unit,
    val onPickReceipt: () -> Unit,
    val onRemoveReceipt: () -> Unit,
    val onSave: (another: Boolean) -> Unit,
    /** Edit the currently-selected category. Optional. */
    val onEditCategory: (() -> Unit)? = null,
)
