/*
 * Supplies the list-form building blocks of the inventory screen: a group header with a count, and
 * an item row that can unfold into variant rows. Both are stateless: expansion, selection mode and
 * the selected ids live with the caller, arrive as sets, and every tap goes back through a
 * callback keyed by product or variant id. A tap on an item row is resolved in a fixed order:
 * selection first, then expansion, then opening. Its action buttons appear only for callbacks that
 * are non-null, and not at all while selecting.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.inventory.table.utils.currentSellingPriceAsString
import com.garmenix.project.ui.screens.composables.inventory.table.utils.currentStockAsString
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantAsProduct
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel

// Sticky header of one category group in InventoryListView.
@Composable
fun InventoryListCategoryHeader(name: String, itemCount: Int) {
    // The opaque container-low background fills the full width, so rows scrolling beneath the
    // header do not show through it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(name, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        // itemCount is printed as given; what it counts is decided by the caller.
        Text("$itemCount", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// One item of InventoryListView: name, status badges, stock and price; a variant parent expands to
// its variants, each opened as its own product (OnVariantClick). A long press starts selection.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun InventoryListItem(
    item: InventoryDomain,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    isFiltered: Boolean = false,
    businessType: BusinessType,
    expandedProductIds: Set<String>,
    onToggleExpanded: (String) -> Unit,
    onItemClick: (InventoryDomain) -> Unit,
    onUpdateStock: ((InventoryDomain) -> Unit)?,
    onAdjustPrice: ((InventoryDomain) -> Unit)?,
    onFullEdit: ((InventoryDomain) -> Unit)?,
    onEditAllVariants: ((ProductDomain) -> Unit)?,
    onDeleteItem: ((InventoryDomain) -> Unit)?,
    selectionMode: Boolean,
    selectedProductIds: Set<String>,
    onToggleSelect: (String) -> Unit,
    onStartSelection: (String) -> Unit,
) {
    // An item that is not a ProductDomain gets no expansion, no long press, and no Edit or Edit
    // variants button, because each of those paths requires product.
    val product = item as? ProductDomain
    val hasVariants = product?.hasVariants == true
    // The !! cannot fail here: hasVariants is true only when product is non-null, and && skips the
    // right side otherwise.
    val expanded = hasVariants && product!!.id in expandedProductIds
    val badges = inventoryBadgesFor(item, categoryLookup, facetFlows)
    Column(modifier = Modifier.fillMaxWidth()) {
        // The long press passes product.id, which is the same id that taps use, since product is
        // item cast; it stays active in selection mode too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {
                        when {
                            // In selection mode, tapping a variant parent toggles the parent's own
                            // id instead of expanding it; its variants are not toggled.
                            selectionMode -> onToggleSelect(item.id)
                            hasVariants -> onToggleExpanded(item.id)
                            else -> onItemClick(item)
                        }
                    },
                    onLongClick = if (product != null) ({ onStartSelection(product.id) }) else null,
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (selectionMode) {
                // The checkbox reflects whether item.id is in selectedProductIds and toggles the
                // same id as the row tap.
                InventorySelectionCheckbox(
                    state = if (item.id in selectedProductIds) ToggleableState.On else ToggleableState.Off,
                    onClick = { onToggleSelect(item.id) },
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(item.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold)
                // The badge row is skipped when inventoryBadgesFor returns nothing, so plain items
                // keep the name on a single line.
                if (badges.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        badges.forEach { badge ->
                            Surface(shape = RoundedCornerShape(6.dp), color = badge.containerColor) {
                                Text(
                                    badge.label,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = badge.contentColor,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(item.currentSellingPriceAsString(), style = MaterialTheme.typography.bodyMedium)
                // Stock is hidden only for products whose isService is true; non-product items and
                // other products always show it.
                if (product?.isService != true) {
                    Text(
                        "Stock ${item.currentStockAsString()}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // The action row disappears in selection mode, so edit and delete buttons cannot be tapped
        // while selecting.
        if (!selectionMode) {
            Row(modifier = Modifier.padding(start = 8.dp)) {
                onUpdateStock?.let { TextButton(onClick = { it(item) }) { Text("Stock") } }
                onAdjustPrice?.let { TextButton(onClick = { it(item) }) { Text("Price") } }
                // Edit is offered only for products without variants, and Edit variants only for
                // variant parents, so at most one of the two appears.
                onFullEdit?.let { if (product != null && !hasVariants) TextButton(onClick = { it(item) }) { Text("Edit") } }
                // The !! holds because hasVariants is true only when product is non-null.
                onEditAllVariants?.let { if (hasVariants) TextButton(onClick = { it(product!!) }) { Text("Edit variants") } }
                // Delete appears for any item whenever onDeleteItem is given; no confirmation is
                // asked here.
                onDeleteItem?.let { TextButton(onClick = { it(item) }) { Text("Delete") } }
            }
        }
        // Variant rows render only while the parent's id is in expandedProductIds, which the
        // caller changes in response to onToggleExpanded.
        if (expanded) {
            // Each variant is turned into a standalone product through variantAsProduct, so its
            // price, stock and click handler work as for any item.
            product!!.variants.forEach { variant ->
                val variantProduct = product.variantAsProduct(variant)
                // A variant row toggles or opens the variant itself, by variant.id or its product
                // form, and has no long press and no action buttons.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(onClick = {
                            if (selectionMode) onToggleSelect(variant.id) else onItemClick(variantProduct)
                        })
                        .padding(start = 24.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    VariantTreeGuide()
                    // Each variant gets its own checkbox keyed by variant.id, so a parent and its
                    // variants are selected separately in the list view.
                    if (selectionMode) {
                        InventorySelectionCheckbox(
                            state = if (variant.id in selectedProductIds) ToggleableState.On else ToggleableState.Off,
                            onClick = { onToggleSelect(variant.id) },
                        )
                    }
                    Text(variant.variantLabel(), modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(variantProduct.currentSellingPriceAsString(), style = MaterialTheme.typography.bodySmall)
                    Text(
                        variantProduct.currentStockAsString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
