/*
 * Adds or removes a whole group of variant ids in the shared selection at once. For example,
 * select true with {a, b} on {b, c} gives {a, b, c}.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState

private class VariantSelectionToggle(
    private val selectedProductIdsDelegate: MutableState<Set<String>>
) : (Set<String>, Boolean) -> Unit {
    override fun invoke(
        variantIds: Set<String>,
        select: Boolean
    ) {
        writeSelectedProductIds(selectedProductIdsDelegate, if (select) readSelectedProductIds(selectedProductIdsDelegate) + variantIds else readSelectedProductIds(selectedProductIdsDelegate) - variantIds)
    }
}
