/*
 * Builds a no-argument click action that calls toggleSelect with the shared selected-id set, the
 * selection-mode state and the captured item's id.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain

private class ToggleSelectClick(
    private val item: InventoryDomain,
    private val selectedProductIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toggleSelect(selectedProductIds, selectionMode, item.id)
    }
}
