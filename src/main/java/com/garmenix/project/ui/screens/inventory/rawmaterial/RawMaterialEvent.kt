/*
 * Defines the closed set of one-off events the raw material screen emits; being sealed, a when
 * over them can be exhaustive.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.utils.UiEvent

sealed interface RawMaterialEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RawMaterialEvent
    data object Deleted : RawMaterialEvent
    /**
     * Carries the item, its business, both quantities and the reason for a quantity change
     * awaiting approval.
     */
    data class RequiresApproval(
        val itemId: String,
        val itemName: String,
        val businessId: String,
        val previousQuantity: Int,
        val requestedQuantity: Int,
        val reason: String,
    ) : RawMaterialEvent

    data class BulkQuantitySaveCompleted(
        val summary: CategoryBulkQuantitySaveSummary,
    ) : RawMaterialEvent
}
