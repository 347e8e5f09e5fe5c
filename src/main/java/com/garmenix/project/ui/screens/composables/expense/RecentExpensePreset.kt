/*
 * Holds a past expense's name, amount text, optional payment method and description for reuse.
 */
package com.garmenix.project.ui.screens.composables.expense

import com.garmenix.project.domain.models.supabase.PaymentMethod

data class RecentExpensePreset(
    val name: String,
    val amount: String,
    val paymentMethod: PaymentMethod?,
    val description: String
)
