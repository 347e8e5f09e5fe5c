/*
 * Sealed set of product-screen UI events, so an exhaustive `when` must cover all three cases.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.utils.UiEvent

sealed interface ProductEvent : UiEvent {
    data class ShowSnackbar(val message: String) : ProductEvent
    /**
     * Pairs the previous and requested quantity with the item, business and reason text.
     */
    data class RequiresApproval(
        val itemId: String,
        val itemName: String,
        val businessId: String,
        val previousQuantity: Double,
        val requestedQuantity: Double,
        val reason: String
    ) : ProductEvent
    data class BulkQuantitySaveCompleted(val summary: CategoryBulkQuantitySaveSummary) : ProductEvent
}
