/*
 * Models the three results of a scanned barcode as a sealed type, so a when over it must handle
 * each case.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain

/** What happened when a scanned barcode was processed. */
sealed interface BarcodeScanOutcome {
    /**
     * Carries the matched product, a quantity and, where set, a selling unit.
     */
    data class Added(
        val product: ProductDomain,
        val newQuantity: Double,
        /** Optional selling unit; null by default. */
        val sellingUnit: ProductSellingUnitDomain? = null
    ) : BarcodeScanOutcome
    /**
     * Both quantities are kept, for example 5.0 requested against 3.0 available.
     */
    data class InsufficientStock(
        val product: ProductDomain,
        val requestedQuantity: Double,
        val availableQuantity: Double,
    ) : BarcodeScanOutcome
    /**
     * Only the raw barcode is kept, since no product matched it.
     */
    data class NotFound(val barcode: String) : BarcodeScanOutcome
}
