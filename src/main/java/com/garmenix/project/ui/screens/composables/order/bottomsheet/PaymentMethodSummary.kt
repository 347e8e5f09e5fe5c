package com.garmenix.project.ui.screens.composables.order.bottomsheet

import com.garmenix.project.domain.models.supabase.PaymentMethod

/**
 * Pairs one payment method with its paid total, held as Int.
 */
private data class PaymentMethodSummary(
    val method: PaymentMethod,
    val totalPaid: Int
)
