package com.garmenix.project.ui.screens.composables.dialogs.payment

/**
 * Read-only snapshot of an order's totals.
 */
data class PaymentOrderSummary(
    val total: Int,
    val itemCount: Int,
    val serviceCount: Int,
    val discount: Double,
    val serviceTotal: Double = 0.0,
) {
    // Total without the services part.
    val itemsTotal: Double get() = total - serviceTotal
}
