/*
 * Bundles the stock tracker's computed data into one immutable value: lists of stock changes,
 * products running low, a write-off summary with the previous period's value, and a product lookup
 * map keyed by string.
 */
package com.garmenix.project.ui.screens.stocktracker.models

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

data class StockTrackerReport(
    val all: List<StockChange>,
    val inPeriod: List<StockChange>,
    val pending: List<StockChange>,
    val runningLow: List<ProductDomain>,
    val writeOff: WriteOffSummary,
    val previousWriteOffValue: Double?,
    val products: Map<String, ProductDomain>
) {
    /**
     * Both filters rerun over inPeriod on every read, so nothing is cached.
     */
    val restocks: List<StockChange> get() = inPeriod.filter { it.kind == StockChangeKind.RESTOCK }
    val priceChanges: List<StockChange> get() = inPeriod.filter { it.kind == StockChangeKind.PRICE }

    companion object {
        /**
         * Empty has no changes, zero write-offs, and a null previous write-off value.
         */
        val Empty = StockTrackerReport(
            all = emptyList(), inPeriod = emptyList(), pending = emptyList(),
            runningLow = emptyList(), writeOff = WriteOffSummary.Empty,
            previousWriteOffValue = null, products = emptyMap()
        )
    }
}
