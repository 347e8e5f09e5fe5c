/*
 * Builds a no-argument action that passes the shared selection-mode flag, the selected-id set and
 * the captured item's product id to startSelection.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class StartSelection(
    private val item: InventoryDomain,
    private val selectionMode: MutableState<Boolean>,
    private val selectedProductIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException unless the item is a ProductDomain.
        startSelection(selectionMode, selectedProductIds, (item as ProductDomain).id)
    }
}
