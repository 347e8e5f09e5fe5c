/*
 * Merges the selected products into a variant under the given parent as a coroutine task, passing
 * only their ids and the variant inputs. It then closes the merge dialog and clears the selection.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import kotlinx.coroutines.CoroutineScope

private class MergeProductsTask(
    private val productScreenModel: ProductScreenModel?,
    private val parentId: String,
    private val selectedProducts: List<ProductDomain>,
    private val variants: List<MergeVariantInput>,
    private val showMergeDialogDelegate: MutableState<Boolean>,
    private val selectedProductIdsDelegate: MutableState<Set<String>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no product screen model, the merge is skipped, but the dialog still closes and the
        // selection is still cleared.
        productScreenModel?.mergeProductsIntoVariant(parentId, selectedProducts.map { it.id }, variants)
        setShowMergeDialog(showMergeDialogDelegate, false)
        writeSelectedProductIds(selectedProductIdsDelegate, emptySet())
    }
}
