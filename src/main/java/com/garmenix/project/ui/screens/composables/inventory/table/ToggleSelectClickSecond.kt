/*
 * Builds a click action that calls toggleSelect with the captured item's id and both shared
 * selection states.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain

private class ToggleSelectClickSecond(
    private val item: InventoryDomain,
    private val selectedProductIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Unlike the startSelection wrappers, this makes no cast, so it accepts any
        // InventoryDomain.
        toggleSelect(selectedProductIds, selectionMode, item.id)
    }
}
