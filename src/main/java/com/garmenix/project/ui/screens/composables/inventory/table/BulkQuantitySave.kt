/*
 * Runs a bulk quantity save as a suspend function of a coroutine scope. It raises the saving flag,
 * builds a change list from the rendered rows and the current inline-edit drafts, and sends any
 * non-empty list to the product screen model. It then lowers the flag, leaves inline edit mode and
 * clears the drafts.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft
import com.garmenix.project.ui.screens.composables.inventory.table.utils.RenderedInventoryRow
import com.garmenix.project.ui.screens.composables.inventory.table.utils.buildBulkQuantityChanges
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import kotlinx.coroutines.CoroutineScope

private class BulkQuantitySave(
    private val renderedRows: List<RenderedInventoryRow>,
    private val productScreenModel: ProductScreenModel,
    private val isSavingDelegate: MutableState<Boolean>,
    private val inlineEditDraftsDelegate: MutableState<Map<String, InlineEditDraft>>,
    private val inlineEditModeDelegate: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setIsSaving(isSavingDelegate, true)
        val changes = buildBulkQuantityChanges(renderedRows, readInlineEditDrafts(inlineEditDraftsDelegate))
        // An empty change list sends no action, but the steps below still reset the edit state.
        if (changes.isNotEmpty()) productScreenModel.onAction(ProductAction.ApplyBulkQuantityChanges(changes))
        setIsSaving(isSavingDelegate, false)
        setInlineEditMode(inlineEditModeDelegate, false)
        // Drafts are cleared only after the change list has been built from them.
        writeInlineEditDrafts(inlineEditDraftsDelegate, emptyMap())
    }
}
