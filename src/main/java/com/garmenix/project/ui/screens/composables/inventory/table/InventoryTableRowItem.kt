/*
 * Renders one inventory table row by mapping a RenderedInventoryRow onto InventoryRow, then draws
 * a thin divider unless the row is last. Clicks, checkbox toggles and edit actions go to the
 * caller's callbacks, chosen by whether the row is a variant parent, a variant child or a plain
 * item. Inline stock and price editing is offered only to variant children while inline edit mode
 * is on. Each keystroke sends a new InlineEditDraft through onDraftChange, so the draft state
 * itself lives with the caller.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.ScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryColumnWidths
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft
import com.garmenix.project.ui.screens.composables.inventory.table.utils.RenderedInventoryRow
import com.garmenix.project.ui.screens.composables.inventory.table.utils.isRowDirty

@Composable
fun InventoryTableRowItem(
    row: RenderedInventoryRow,
    index: Int,
    isLast: Boolean,
    scrollState: ScrollState,
    col: InventoryColumnWidths,
    serviceOnly: Boolean,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    businessType: BusinessType,
    expandedProductIds: Set<String>,
    onToggleExpanded: (String) -> Unit,
    inlineEditMode: Boolean,
    draft: InlineEditDraft?,
    onDraftChange: (InlineEditDraft) -> Unit,
    selectionMode: Boolean,
    selectedProductIds: Set<String>,
    onToggleSelect: (String) -> Unit,
    onToggleVariantGroup: (Set<String>, Boolean) -> Unit,
    onFullEdit: ((InventoryDomain) -> Unit)?,
    onEditAllVariants: ((ProductDomain) -> Unit)?,
    onEditInlineRequested: () -> Unit,
    onDeleteItem: ((InventoryDomain) -> Unit)?,
    onItemSelected: (InventoryDomain) -> Unit
) {
    // product is null when the item is not a ProductDomain; such rows get no full-edit action and
    // no expansion or variant-group behaviour.
    val product = row.item as? ProductDomain
    val isVariantChild = row.isVariantChild
    val isVariantChildEditable = isVariantChild && inlineEditMode

    // A variant parent row selects or clears all of its variants at once.
    val isVariantParentRow = product?.hasVariants == true && !isVariantChild
    // The non-null assertion holds because isVariantParentRow can only be true when product is
    // non-null.
    val variantIds = if (isVariantParentRow) product!!.variants.map { it.id }.toSet() else emptySet()
    val allVariantsSelected = variantIds.isNotEmpty() && selectedProductIds.containsAll(variantIds)
    // For variants a, b and c with only a and b selected, allVariantsSelected is false and
    // someVariantsSelected is true, so the parent checkbox shows as partial.
    val someVariantsSelected = !allVariantsSelected && variantIds.any { it in selectedProductIds }
    // True only when the product has variants and its id is currently in expandedProductIds.
    val rowIsExpandable = product?.hasVariants == true && product.id in expandedProductIds
    val rowDraft = draft

    InventoryRow(
        item = row.item,
        index = index,
        col = col,
        categoryLookup = categoryLookup,
        facetFlows = facetFlows,
        onItemClick = {
            if (product?.hasVariants == true && !row.isVariantChild) {
                // The cast cannot fail here, because a non-null product means row.item is a
                // ProductDomain. Clicking a parent row therefore toggles expansion instead of
                // selecting the item.
                onToggleExpanded((row.item as ProductDomain).id)
            } else {
                onItemSelected(row.item)
            }
        },
        onToggleExpand = onToggleExpanded,
        isExpandable = rowIsExpandable,
        isVariantChild = row.isVariantChild,
        businessType = businessType,
        selectionMode = selectionMode,
        showCheckbox = true,
        isSelected = if (isVariantParentRow) allVariantsSelected else row.item.id in selectedProductIds,
        isPartiallySelected = isVariantParentRow && someVariantsSelected,
        onToggleSelect = {
            if (isVariantParentRow) {
                // Passing the negation clears the group when every variant is already selected.
                // When none or only some are selected, it selects all of them.
                onToggleVariantGroup(variantIds, !allVariantsSelected)
            } else {
                onToggleSelect(row.item.id)
            }
        },
        onEdit = if (product != null) {
            { onFullEdit?.invoke(row.item) }
        } else null,
        onEditAllVariants = if (product?.hasVariants == true && !row.isVariantChild) {
            { onEditAllVariants?.invoke(product) }
        } else null,
        onEditInline = if (row.isVariantChild) {
            // Only variant children expose the inline-edit action.
            onEditInlineRequested
        } else null,
        onDelete = { onDeleteItem?.invoke(row.item) },
        isInlineEditing = isVariantChildEditable,
        inlineStock = rowDraft?.stock ?: "",
        inlineSellPrice = rowDraft?.sellPrice ?: "",
        onInlineStockChange = if (isVariantChildEditable) { s ->
            onDraftChange((rowDraft ?: InlineEditDraft("0", "0")).copy(stock = s))
        } else null,
        onInlineSellPriceChange = if (isVariantChildEditable && row.item is ProductDomain) { p ->
            onDraftChange((rowDraft ?: InlineEditDraft("0", "0")).copy(sellPrice = p))
        } else null,
        isRowDirty = if (row.isVariantChild) isRowDirty(row.item, rowDraft) else false,
        serviceOnly = serviceOnly,
        scrollState = scrollState
    )
    // The divider only separates rows, so nothing is drawn under the final one.
    if (!isLast) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}
