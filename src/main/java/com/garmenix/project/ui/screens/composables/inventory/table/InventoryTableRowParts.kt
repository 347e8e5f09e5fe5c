/*
 * Provides the table-form pieces of the inventory screen and two suspend helpers that commit its
 * bulk actions. InventoryRowItem turns one RenderedInventoryRow plus the screen-wide maps and sets
 * (drafts, selection, expansion) into the per-row arguments of InventoryTableRowItem. InventoryRow
 * draws the cells from InventoryColumnWidths and a ScrollState shared with the header, so the
 * middle columns of every row scroll together. Inline edits travel from a row's number fields into
 * the caller's draft map. InventoryInlineEditBar shows how many changes are pending, and
 * saveInlineEdits turns the drafts into a single bulk action.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.table.utils.invBuyingPrice
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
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
    // isLast compares index with renderedRows.lastIndex, so index must come from the same list. A
    // null businessType is drawn as SalesStore, which keeps the Pharmacy columns hidden. The draft
    // is looked up by the row item's id, may be null, and edits are written back under that id.
    // The variant-group toggle flips only ids whose state differs from select: selecting {a, b}
    // while a is already selected toggles only b, so a is not turned off. Without a user model and
    // auth state, an inline edit request does nothing.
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
    // The category cell shows the breadcrumb of the item's category id, built from categoryLookup
    // and facetFlows; it is an empty string when the item has no category id or no breadcrumb is
    // found.
    val category = itemCategoryId(item)?.let { categoryLookup.breadcrumbFor(it, facetFlows) }.orEmpty()
    // For non-product items, the service pricing, expiry and lot cells stay blank.
    val product = item as? ProductDomain
    // The cells follow InventoryTableHeader's three parts: a fixed left block (checkbox, index,
    // name), the columns that scroll with the header, and a fixed right block for the actions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = if (selectionMode) onToggleSelect else onItemClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 3 dp spacer and the 56 dp box form the fixed left margin. They must keep the
        // header's widths or the columns drift away from their titles.
        Spacer(Modifier.width(3.dp))
        Box(modifier = Modifier.width(56.dp)) {
            // When showCheckbox is false, the 56 dp box stays empty, so the name column starts at
            // the same x in every row.
            if (showCheckbox) {
                Box(modifier = Modifier.width(36.dp), contentAlignment = Alignment.Center) {
                    InventorySelectionCheckbox(
                        state = when {
                            isSelected -> ToggleableState.On
                            isPartiallySelected -> ToggleableState.Indeterminate
                            else -> ToggleableState.Off
                        },
                        onClick = onToggleSelect,
                    )
                }
            }
        }
        Row(
            modifier = Modifier.padding(start = col.pad, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In service-only tables the index shifts right by 40 dp plus one gap.
            if (serviceOnly) Spacer(Modifier.width(40.dp + col.gap))
            // The index is shown 1-based: index 0 prints as 1.
            Text(
                "${index + 1}", modifier = Modifier.width(col.index),
                style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.width(col.gap))
            // Expandable rows get a ▾ prefix. A dirty row's name turns primary-coloured. A variant
            // child's tree guide takes space from the fixed name width.
            Row(modifier = Modifier.width(col.name), verticalAlignment = Alignment.CenterVertically) {
                if (isVariantChild) VariantTreeGuide()
                Text(
                    text = (if (isExpandable) "▾ " else "") + item.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = if (isRowDirty) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                )
            }
            Spacer(Modifier.width(col.gap))
        }
        // Only this middle block scrolls, through the shared scrollState, while the left and right
        // blocks stay fixed in place.
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(scrollState),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Goods tables show category, stock and buying price here; service tables replace all
            // three with a 90 dp pricing-type cell.
            if (!serviceOnly) {
                Text(category, modifier = Modifier.width(col.category), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.width(col.gap))
                // takeIf makes the change callback null unless this row is being inline edited,
                // which makes InlineNumberCell show plain text.
                InlineNumberCell(item.currentStockAsString(), inlineStock, onInlineStockChange.takeIf { isInlineEditing }, col.quantity)
                Spacer(Modifier.width(col.gap))
                Text(invBuyingPrice(item).toString(), modifier = Modifier.width(col.buyingPrice))
                Spacer(Modifier.width(col.gap))
            } else {
                // The pricing type's enum name is shown with its first letter upper case and the
                // rest lower case; a missing type shows nothing.
                Text(product?.servicePricingType?.name?.lowercase()?.replaceFirstChar { it.uppercase() }.orEmpty(), modifier = Modifier.width(90.dp))
                Spacer(Modifier.width(col.gap))
            }
            InlineNumberCell(item.currentSellingPriceAsString(), inlineSellPrice, onInlineSellPriceChange.takeIf { isInlineEditing }, col.sellingPrice)
            Spacer(Modifier.width(col.gap))
            if (!serviceOnly) {
                // Total value is hidden for services, just like stock.
                Text(invTotalValue(item).toString(), modifier = Modifier.width(col.totalValue))
                Spacer(Modifier.width(col.gap))
            }
            Text(serviceUpdatedAgo(item.lastUpdated), modifier = Modifier.width(col.lastUpdated))
            Spacer(Modifier.width(col.gap))
            // createdAt is converted to the device's time zone before its date is taken; a missing
            // createdAt shows a dash.
            Text(item.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date?.toString() ?: "—", modifier = Modifier.width(col.createdAt))
            // Expiry and lot columns are drawn only for pharmacies, so the header must add the
            // same columns for the widths to line up.
            if (businessType == BusinessType.Pharmacy) {
                Spacer(Modifier.width(col.gap))
                Text(product?.expiresIn.orEmpty(), modifier = Modifier.width(col.expiresAt), maxLines = 1)
                Spacer(Modifier.width(col.gap))
                Text(product?.currentLotNumber.orEmpty(), modifier = Modifier.width(col.lotNumber), maxLines = 1)
            }
            // The trailing pad keeps the last scrolled column off the edge of the right-hand
            // action block.
            Spacer(Modifier.width(col.pad))
        }
        Box(modifier = Modifier.width(48.dp), contentAlignment = Alignment.Center) {
            // The menu's open flag is remembered by this row's composition and starts closed.
            var menuOpen by remember { mutableStateOf(false) }
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, contentDescription = "Actions") }
            MoneyDropdownMenu(expanded = menuOpen, onDismiss = { menuOpen = false }) {
                // Edit, Edit variants and Open appear only for non-null callbacks, while Delete
                // always appears. Each entry closes the menu before running its action.
                onEditInline?.let { MenuActionItem("Edit", onClick = { menuOpen = false; it() }) }
                onEditAllVariants?.let { MenuActionItem("Edit variants", onClick = { menuOpen = false; it() }) }
                onEdit?.let { MenuActionItem("Open", onClick = { menuOpen = false; it() }) }
                MenuActionItem("Delete", onClick = { menuOpen = false; onDelete() }, destructive = true)
            }
        }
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
            // Plural unless the count is exactly 1, so zero reads "0 changes".
            Text("$changeCount ${if (changeCount == 1) "change" else "changes"}", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.weight(1f))
            // Both buttons are disabled while saving. Save is also disabled when changeCount is 0,
            // so this bar never calls onSave with nothing to save.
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
    // The saving flag is raised before the changes are built and lowered as soon as onAction
    // returns, whatever work the model continues afterwards.
    onSavingChanged(true)
    val changes = buildBulkQuantityChanges(renderedRows, drafts)
    // When the drafts produce no changes, no action is sent, but onSaveComplete still runs so edit
    // mode is left.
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
    // With a null model no merge is attempted. Otherwise only the ids of the selected products are
    // passed, together with parentId and variantsList unchanged.
    productScreenModel?.mergeProductsIntoVariant(parentId, selectedProducts.map { it.id }, variantsList)
    // Both callbacks run only after the merge call returns, and the dialog closes before the
    // selection is cleared.
    onMergeCompleted()
    onClearSelection()
}

/** A number cell: a field holding [draft] while [onDraftChange] is given (inline editing), else [text]. */
@Composable
private fun InlineNumberCell(text: String, draft: String, onDraftChange: ((String) -> Unit)?, width: Dp) {
    // The decimal keyboard only suggests digits: any text typed is passed up as the draft string
    // unparsed, and validation is left to whoever reads the drafts.
    if (onDraftChange != null) {
        OutlinedTextField(
            value = draft,
            onValueChange = onDraftChange,
            modifier = Modifier.width(width),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    } else {
        // Outside inline editing, the current value is shown as plain text at the same column
        // width, so the layout does not shift when editing starts.
        Text(text, modifier = Modifier.width(width))
    }
}
