package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryColumnWidths
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft
import com.garmenix.project.ui.screens.composables.inventory.table.utils.RenderedInventoryRow
import com.garmenix.project.ui.screens.composables.inventory.table.utils.breadcrumbFor
import com.garmenix.project.ui.screens.composables.inventory.table.utils.buildBulkQuantityChanges
import com.garmenix.project.ui.screens.composables.inventory.table.utils.currentSellingPriceAsString
import com.garmenix.project.ui.screens.composables.inventory.table.utils.currentStockAsString
import com.garmenix.project.ui.screens.composables.inventory.table.utils.invTotalValue
import com.garmenix.project.ui.screens.composables.inventory.table.utils.itemCategoryId
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel

// One rendered table row of InventoryTableView: resolves its draft, last-row divider and the
// PIN-gated inline edit start (InlineEditStart), then draws InventoryTableRowItem.
@Composable
fun InventoryRowItem(
    index: Int,
    row: RenderedInventoryRow,
    renderedRows: List<RenderedInventoryRow>,
    hScrollState: ScrollState,
    col: InventoryColumnWidths,
    isServicesOnly: Boolean,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    businessType: BusinessType?,
    expandedProductIds: Set<String>,
    onToggleExpanded: (String) -> Unit,
    selectionMode: Boolean,
    onFullEdit: ((InventoryDomain) -> Unit)?,
    onEditAllVariants: ((ProductDomain) -> Unit)?,
    userScreenModel: UserScreenModel?,
    authState: AuthenticationUiState?,
    onDeleteItem: ((InventoryDomain) -> Unit)?,
    onItemSelected: (InventoryDomain) -> Unit,
    inlineEditMode: Boolean,
    inlineEditDrafts: Map<String, InlineEditDraft>,
    selectedProductIds: Set<String>,
    onToggleSelection: (String) -> Unit,
    onInlineDraftChange: (String, InlineEditDraft) -> Unit,
    onShowInlineEditPinDialog: () -> Unit,
) {
    InventoryTableRowItem(
        row = row,
        index = index,
        isLast = index == renderedRows.lastIndex,
        scrollState = hScrollState,
        col = col,
        serviceOnly = isServicesOnly,
        categoryLookup = categoryLookup,
        facetFlows = facetFlows,
        businessType = businessType ?: BusinessType.SalesStore,
        expandedProductIds = expandedProductIds,
        onToggleExpanded = onToggleExpanded,
        inlineEditMode = inlineEditMode,
        draft = inlineEditDrafts[row.item.id],
        onDraftChange = { onInlineDraftChange(row.item.id, it) },
        selectionMode = selectionMode,
        selectedProductIds = selectedProductIds,
        onToggleSelect = onToggleSelection,
        onToggleVariantGroup = { ids, select ->
            ids.filter { (it in selectedProductIds) != select }.forEach(onToggleSelection)
        },
        onFullEdit = onFullEdit,
        onEditAllVariants = onEditAllVariants,
        onEditInlineRequested = {
            // With a user context, inline editing is confirmed by PIN first (InlineEditStart).
            if (userScreenModel != null && authState != null) onShowInlineEditPinDialog()
        },
        onDeleteItem = onDeleteItem,
        onItemSelected = onItemSelected,
    )
}

// The plain table row: checkbox, index, name, category, stock, prices and total value.
@Composable
fun InventoryRow(
    item: InventoryDomain,
    index: Int,
    col: InventoryColumnWidths,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    onItemClick: () -> Unit,
    onToggleExpand: (String) -> Unit,
    isExpandable: Boolean,
    isVariantChild: Boolean,
    businessType: BusinessType,
    selectionMode: Boolean,
    showCheckbox: Boolean,
    isSelected: Boolean,
    isPartiallySelected: Boolean,
    onToggleSelect: () -> Unit,
    onEdit: (() -> Unit)?,
    onEditAllVariants: (() -> Unit)?,
    onEditInline: (() -> Unit)?,
    onDelete: () -> Unit,
    isInlineEditing: Boolean,
    inlineStock: String,
    inlineSellPrice: String,
    onInlineStockChange: ((String) -> Unit)?,
    onInlineSellPriceChange: ((String) -> Unit)?,
    isRowDirty: Boolean,
    serviceOnly: Boolean,
    scrollState: ScrollState,
) {
    val category = itemCategoryId(item)?.let { categoryLookup.breadcrumbFor(it, facetFlows) }.orEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = if (selectionMode) onToggleSelect else onItemClick)
            .horizontalScroll(scrollState)
            .padding(horizontal = col.pad, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(col.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showCheckbox && selectionMode) {
            InventorySelectionCheckbox(
                state = when {
                    isSelected -> ToggleableState.On
                    isPartiallySelected -> ToggleableState.Indeterminate
                    else -> ToggleableState.Off
                },
                onClick = onToggleSelect,
            )
        }
        Text("${index + 1}", modifier = Modifier.width(col.index), style = MaterialTheme.typography.bodySmall)
        Row(modifier = Modifier.width(col.name), verticalAlignment = Alignment.CenterVertically) {
            if (isVariantChild) VariantTreeGuide()
            Text(
                text = (if (isExpandable) "▾ " else "") + item.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (isRowDirty) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            )
        }
        Text(category, modifier = Modifier.width(col.category), maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (!serviceOnly) {
            if (isInlineEditing && onInlineStockChange != null) {
                OutlinedTextField(
                    value = inlineStock,
                    onValueChange = onInlineStockChange,
                    modifier = Modifier.width(col.quantity),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            } else {
                Text(item.currentStockAsString(), modifier = Modifier.width(col.quantity))
            }
        }
        if (isInlineEditing && onInlineSellPriceChange != null) {
            OutlinedTextField(
                value = inlineSellPrice,
                onValueChange = onInlineSellPriceChange,
                modifier = Modifier.width(col.sellingPrice),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        } else {
            Text(item.currentSellingPriceAsString(), modifier = Modifier.width(col.sellingPrice))
        }
        if (!serviceOnly) Text(invTotalValue(item).toString(), modifier = Modifier.width(col.totalValue))
        onEditInline?.let { TextButton(onClick = it) { Text("Edit") } }
        onEditAllVariants?.let { TextButton(onClick = it) { Text("Edit variants") } }
        onEdit?.let { TextButton(onClick = it) { Text("Open") } }
        TextButton(onClick = onDelete) { Text("Delete") }
    }
}

// Bottom bar shown while the table is in inline edit mode.
@Composable
fun InventoryInlineEditBar(
    changeCount: Int,
    isSaving: Boolean,
    pad: Dp,
    onCancel: () -> Unit,
    onSave: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = pad, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("$changeCount ${if (changeCount == 1) "change" else "changes"}", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onCancel, enabled = !isSaving) { Text("Cancel") }
            Button(onClick = onSave, enabled = !isSaving && changeCount > 0) { Text(if (isSaving) "Saving…" else "Save") }
        }
    }
}

// Sends the drafted stock/price changes as one bulk action, then leaves edit mode (BulkQuantitySave).
suspend fun saveInlineEdits(
    renderedRows: List<RenderedInventoryRow>,
    drafts: Map<String, InlineEditDraft>,
    productScreenModel: ProductScreenModel,
    onSavingChanged: (Boolean) -> Unit,
    onSaveComplete: () -> Unit,
) {
    onSavingChanged(true)
    val changes = buildBulkQuantityChanges(renderedRows, drafts)
    if (changes.isNotEmpty()) productScreenModel.onAction(ProductAction.ApplyBulkQuantityChanges(changes))
    onSavingChanged(false)
    onSaveComplete()
}

// Merges the selected products into one product with variants, then closes the dialog and clears
// the selection even when there is no screen model (MergeProductsTask).
suspend fun mergeProductVariants(
    productScreenModel: ProductScreenModel?,
    parentId: String,
    selectedProducts: List<ProductDomain>,
    variantsList: List<MergeVariantInput>,
    onMergeCompleted: () -> Unit,
    onClearSelection: () -> Unit,
) {
    productScreenModel?.mergeProductsIntoVariant(parentId, selectedProducts.map { it.id }, variantsList)
    onMergeCompleted()
    onClearSelection()
}
