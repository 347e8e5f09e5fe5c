/*
 * Builds a no-argument action that hands the selection-mode and selected-id states, with the
 * captured item's product id, to startSelection.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class StartSelectionSecond(
    private val item: InventoryDomain,
    private val selectionMode: MutableState<Boolean>,
    private val selectedProductIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // The item must be a ProductDomain, or the cast throws.
        startSelection(selectionMode, selectedProductIds, (item as ProductDomain).id)
    }
}
