/*
 * Flips one product id in the shared selection set: an id already present is removed, a missing
 * one is added, and the new set is written back.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState

private class ProductSelectionToggle(
    private val selectedProductIdsDelegate: MutableState<Set<String>>
) : (String) -> Unit {
    override fun invoke(id: String) {
        writeSelectedProductIds(selectedProductIdsDelegate, if (readSelectedProductIds(selectedProductIdsDelegate).contains(id)) readSelectedProductIds(selectedProductIdsDelegate) - id else readSelectedProductIds(selectedProductIdsDelegate) + id)
    }
}
