package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType

/** One service row. [targetItemIds] empty means it covers the whole order. */
data class ServiceDraftLine(
    val service: ProductDomain,
    val targetItemIds: Set<String>,
    val priceText: String,
    val details: String,
    val removed: Boolean = false
) {
    val appliesToWholeOrder: Boolean get() = targetItemIds.isEmpty()
    val isVariable: Boolean get() = service.servicePricingType == ServicePricingType.VARIABLE

    /** Entered price for a variable service (null if not a valid number); the selling price for a fixed one. */
    val unitPrice: Double? get() = if (isVariable) priceText.toDoubleOrNull() else service.sellingPrice

    /** Charged total: the unit price times the number of covered items, at least one. */
    val total: Double get() = (unitPrice ?: 0.0) * maxOf(1, targetItemIds.size)

    /**
     * Fixed-price services are never invalid. A variable one is invalid when the text is not a
     * number, or when a minimum is set and the price is below it. With no minimum any number
     * passes.
     */
    val isPriceInvalid: Boolean
        get() {
            if (!isVariable) return false
            val p = unitPrice ?: return true
            val min = service.serviceMinimumPrice
            return min != null && p < min
        }
}
