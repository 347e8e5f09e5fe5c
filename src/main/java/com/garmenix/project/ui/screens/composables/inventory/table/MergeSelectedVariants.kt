/*
 * Merges the selected products into a parent product as variants, then closes the merge dialog and
 * ends selection. Only the products' ids are sent to the screen model.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import kotlinx.coroutines.CoroutineScope

private class MergeSelectedVariants(
    private val productScreenModel: ProductScreenModel?,
    private val parentId: String,
    private val selectedProducts: List<ProductDomain>,
    private val variants: List<MergeVariantInput>,
    private val showMergeDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedProductIds: MutableState<Set<String>>
) {
    /**
     * Because this is an extension on CoroutineScope and is suspend, it can only be called from
     * inside a coroutine.
     */
    suspend operator fun CoroutineScope.invoke() {
        // With a null screen model no merge is requested, but the three state resets below still
        // run.
        productScreenModel?.mergeProductsIntoVariant(
            parentId,
            selectedProducts.map { it.id },
            variants
        )
        // These resets run only after the merge call returns, and none of them depend on its
        // outcome.
        showMergeDialog.value = false
        selectionMode.value = false
        selectedProductIds.value = emptySet()
    }
}
