/*
 * Renders a product catalog as a lazy vertical list of rows, or as grey placeholder rows while
 * loading. ProductsList looks up each product's cart quantity, most-sold flag and per-pack counts
 * in the caller's maps, and wraps each row event in a callback that carries the product.
 * ProductListRow holds the only local state, the selected pack id, and passes the matching pack
 * down to ProductListRowItem. That item chooses the stock label, the price text and one of four
 * quantity controls. CompactQuantityStepper reports only its given quantity plus or minus one, so
 * callers must pass the updated quantity back in for the display to change.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.catalog.displayPriceForCatalogCard
import com.garmenix.project.ui.screens.catalog.sellingUnitCartKey
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.LocalProductQuickLook
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookBubble
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookInfoButton
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.rememberProductQuickLookState
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.productQuickLookTrigger
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.toQuickLookUi
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.ProductImagePreview
import com.garmenix.project.ui.theme.OraTheme
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * Each product id must be unique within products because it is the lazy item key. Cart quantities
 * for plain products are read under the product id, and pack quantities under sellingUnitCartKey.
 * Every row callback is wrapped so the caller gets the product or product id along with the event.
 */
@Composable
fun ProductsList(
    products: List<ProductDomain>,
    priceTier: PriceTier = PriceTier.RETAIL,
    onItemSelected: (ProductDomain, Double) -> Unit,
    customerOrderQuantities: Map<String, Double>,
    availableQuantities: Map<String, Double>,
    isLoading: Boolean = false,
    findCategoryName: (String) -> String?,
    mostSoldProductIds: Set<String>,
    onVariantPickerRequested: (ProductDomain) -> Unit = {},
    onAmountPadRequested: (ProductDomain) -> Unit = {},
    onToggleFavorite: (String) -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    /** Sellable pack sizes per product. When a product has entries, its row gets
     *  unit chips and a per-pack stepper. */
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>> = emptyMap(),
    /** User requested [targetCount] packs of [unit] for [product]. */
    onSellingUnitChanged: (
        ProductDomain,
        ProductSellingUnitDomain,
        Double,
    ) -> Unit = { _, _, _ -> },
) {
    // Providing null for the overscroll factory turns off the stretch or glow effect on this list
    // only.
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            if (isLoading) {
                // The placeholder count follows the real list size but is capped at 8, and falls
                // back to 6 when nothing is loaded yet: 3 products give 3 skeletons, 20 give 8 and
                // an empty list gives 6.
                items(minOf(if (products.isNotEmpty()) products.size else 6, 8)) {
                    ProductListRowSkeleton()
                }
            } else {

                // Keying by id keeps each row's remembered pack selection with its product when
                // the list is filtered or reordered. For pack counts, a unit cart key holding 24
                // base units with a factor of 12 becomes 24 / 12 = 2 packs before Quantity.round
                // is applied, and a missing key gives 0.
                items(
                    items = products,
                    key = { product -> product.id },
                ) { product ->
                    ProductListRow(
                        productItem = product,
                        quantity = customerOrderQuantities[product.id] ?: 0.0,
                        priceTier = priceTier,
                        isMostSold = product.id in mostSoldProductIds,
                        onQuantityChanged = { newQuantity -> onItemSelected(product, newQuantity) },
                        onToggleFavorite = { onToggleFavorite(product.id) },
                        findCategoryName = findCategoryName,
                        onVariantPickerRequested = { onVariantPickerRequested(product) },
                        onAmountPadRequested = { onAmountPadRequested(product) },
                        sellingUnits = sellingUnitsByProduct[product.id].orEmpty(),
                        // Pack counts keyed by unit name, read from the product's unit cart keys
                        // (stored in base units), as ProductsGrid does.
                        sellingUnitCounts = sellingUnitsByProduct[product.id].orEmpty().associate { unit ->
                            unit.unit to Quantity.round(
                                (customerOrderQuantities[sellingUnitCartKey(product.id, unit.unit)] ?: 0.0) / unit.factor,
                            )
                        },
                        onSellingUnitCountChanged = { unit, count ->
                            onSellingUnitChanged(product, unit, count)
                        },
                    )
                }

            }
        }
    }
}

/**
 * Wraps the main row and, when packs apply, adds a chip strip and a cart summary beneath it; the
 * chosen pack switches the row's price, stock label and stepper to pack terms.
 */
@Composable
internal fun ProductListRow(
    productItem: ProductDomain,
    quantity: Double,
    priceTier: PriceTier,
    isMostSold: Boolean,
    onQuantityChanged: (Double) -> Unit,
    onToggleFavorite: () -> Unit,
    findCategoryName: (String) -> String?,
    onVariantPickerRequested: () -> Unit,
    onAmountPadRequested: () -> Unit,
    sellingUnits: List<ProductSellingUnitDomain>,
    sellingUnitCounts: Map<String, Double>,
    onSellingUnitCountChanged: (ProductSellingUnitDomain, Double) -> Unit,
) {
    // Pack chips show only for non-service products without variants; the
    // selection starts at the unit flagged as default (none if no unit is flagged).
    val showsSellingUnits = sellingUnits.isNotEmpty() &&
        !productItem.isService &&
        !productItem.hasVariants
    // The first unit flagged as default wins if more than one is flagged.
    val defaultUnitId = sellingUnits.find { it.isDefault }?.id
    // Keying remember on the product id and the default id resets the selection whenever the row
    // shows a different product or the default pack changes.
    var selectedUnitId by remember(productItem.id, defaultUnitId) { mutableStateOf(defaultUnitId) }
    // The result is null when packs are hidden for this product, or when the stored id no longer
    // matches any unit in the list, so the row falls back to base-unit mode.
    val selectedUnit = if (showsSellingUnits) sellingUnits.find { it.id == selectedUnitId } else null
    Column(modifier = Modifier.fillMaxWidth()) {
        // The pack count is looked up by unit name and defaults to 0. The count callback is
        // remembered per pack and per outer callback, so its identity stays stable between
        // recompositions. It does nothing when no pack is selected.
        ProductListRowItem(
            productItem = productItem,
            quantity = quantity,
            priceTier = priceTier,
            isMostSold = isMostSold,
            onQuantityChanged = onQuantityChanged,
            onToggleFavorite = onToggleFavorite,
            findCategoryName = findCategoryName,
            onVariantPickerRequested = onVariantPickerRequested,
            onAmountPadRequested = onAmountPadRequested,
            // Row-scoped pack configuration (null = configuring the base unit).
            selectedUnit = selectedUnit,
            selectedUnitCount = selectedUnit?.let { sellingUnitCounts[it.unit] ?: 0.0 } ?: 0.0,
            onSelectedUnitCountChanged = remember(selectedUnit, onSellingUnitCountChanged) {
                { count -> selectedUnit?.let { onSellingUnitCountChanged(it, count) } }
            },
        )
        // A start padding of 72dp equals the row's 16dp padding plus the 44dp avatar plus 12dp
        // spacing, which lines the chips up under the name column.
        if (showsSellingUnits) {
            // Pack chips and the cart summary sit directly under the row they configure.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 72.dp, end = 16.dp, top = 0.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Tapping a chip stores its id, which re-derives selectedUnit above and moves the
                // row item into pack mode.
                ProductSellingUnitChips(
                    units = sellingUnits,
                    selectedUnitId = selectedUnit?.id,
                    baseUnit = productItem.unit,
                    onUnitSelected = { selectedUnitId = it },
                    modifier = Modifier.widthIn(max = sellingUnitChipsMaxWidth),
                )
                // The summary is built from the pack counts plus the base quantity; when the
                // helper returns null, nothing is drawn.
                sellingUnitCartSummary(
                    units = sellingUnits,
                    counts = sellingUnitCounts,
                    baseQuantity = quantity,
                    baseUnit = productItem.unit,
                )?.let { summary -> ProductSellingUnitCartSummary(summary) }
            }
        }
    }
}

/**
 * Derives stock state, category label and quick-look state, then lays out the avatar, the name and
 * stock column, the price, and the quantity control chosen by product type and pack selection.
 */
@Composable
private fun ProductListRowItem(
    productItem: ProductDomain,
    quantity: Double,
    priceTier: PriceTier,
    isMostSold: Boolean,
    onQuantityChanged: (Double) -> Unit,
    onToggleFavorite: () -> Unit,
    findCategoryName: (String) -> String?,
    onVariantPickerRequested: () -> Unit,
    onAmountPadRequested: () -> Unit,
    selectedUnit: ProductSellingUnitDomain?,
    selectedUnitCount: Double,
    onSelectedUnitCountChanged: (Double) -> Unit,
) {
    // Services are never out of stock; any other product with zero or negative stock is.
    val isOutOfStock = !productItem.isService && productItem.currentStock <= 0.0
    // The reorder level is stored as text. Blank or non-numeric values become 0, which turns off
    // the low-stock warning. With a level of "5", stock 3 is low, and stock 0 is reported as out
    // of stock instead of low.
    val reorderThreshold = productItem.reorderLevel.toDoubleOrNull() ?: 0.0
    val isLowStock = !isOutOfStock &&
        reorderThreshold > 0.0 &&
        productItem.currentStock <= reorderThreshold
    // A missing category id and an id that findCategoryName cannot resolve both show
    // "Uncategorized".
    val categoryName = productItem.categoryId?.let { findCategoryName(it) } ?: "Uncategorized"
    // Each row keeps its own quick-look state. Whether quick look is enabled, and how to turn it
    // off, comes from the composition local.
    val quickLook = rememberProductQuickLookState()
    val quickLookSettings = LocalProductQuickLook.current
    val quickLookEnabled = quickLookSettings.enabled

    // onGloballyPositioned comes before padding, so the quick-look anchor receives the full row
    // bounds, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned(quickLook::updateAnchor)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole 44dp avatar area toggles the favorite, not just the small star badge.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable(
                    onClickLabel = "Toggle favorite",
                    onClick = onToggleFavorite,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The bubble is drawn inside the avatar box. Its content lambda builds the quick-look
            // model with the category name and the tier price.
            ProductQuickLookBubble(
                state = quickLook,
                onTurnOff = quickLookSettings.onTurnOff,
            ) {
                productItem.toQuickLookUi(
                    categoryName = categoryName,
                    price = displayPriceForCatalogCard(productItem, priceTier),
                )
            }
            // The letter avatar is used only when both the stored image and the pending local
            // image are blank; otherwise the preview gets both paths.
            if (productItem.image.isNullOrBlank() && productItem.pendingImagePath.isNullOrBlank()) {
                ProductAvatar(
                    productItem.name,
                    Modifier.fillMaxSize(),
                    RoundedCornerShape(12.dp)
                )
            } else {
                ProductImagePreview(
                    imagePath = productItem.image,
                    pendingImagePath = productItem.pendingImagePath,
                    contentDescription = productItem.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(12.dp)),
                )
            }
            // The favorite badge sits at the top-left corner. It is filled teal when the product
            // is a favorite, and otherwise shows the surface colour with an outline.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(16.dp),
                shape = CircleShape,
                color = if (productItem.isFavorite) OraTheme.tealAccent else MaterialTheme.colorScheme.surface,
                border = if (productItem.isFavorite) null else BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.outlineVariant,
                ),
            ) {
                // The content description names the action a tap would take, not the current
                // state.
                Icon(
                    imageVector = if (productItem.isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                    contentDescription = if (productItem.isFavorite) "Remove favorite" else "Add favorite",
                    modifier = Modifier.padding(3.dp),
                    tint = if (productItem.isFavorite) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A plain peach dot in the bottom-right corner marks most-sold products.
            if (isMostSold) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(16.dp),
                    shape = CircleShape,
                    color = OraTheme.peachAccent,
                ) {}
            }
        }

        // The text column takes all width left over by the avatar, price and control, and acts as
        // the quick-look trigger when quick look is enabled.
        Column(
            modifier = Modifier
                .weight(1f)
                .productQuickLookTrigger(
                    state = quickLook,
                    enabled = quickLookEnabled,
                ),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Name plus a compact info button that toggles the quick look.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Using weight with fill = false lets the name shrink and ellipsize while the info
                // button stays visible right beside it.
                Text(
                    text = toTitleCase(productItem.name),
                    modifier = Modifier.weight(1f, fill = false),
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The info button appears only when quick look is on and the product has a
                // non-blank description to show.
                if (quickLookEnabled && productItem.description.isNotBlank()) {
                    ProductQuickLookInfoButton(onClick = quickLook::toggle)
                }
            }

            // Out of stock takes precedence over low stock, so a product at zero stock is coloured
            // as an error even when it is below its reorder level.
            val stockColor = when {
                isOutOfStock -> MaterialTheme.colorScheme.error
                isLowStock -> MaterialTheme.colorScheme.tertiary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            // With a pack selected, the stock line is given in that pack's terms.
            val stockLabel = when {
                // The order of these branches matters: services never show stock, and an
                // out-of-stock product says so even when a pack is selected.
                productItem.isService -> "Service"
                isOutOfStock -> "Out of stock"
                // The helper receives base-unit stock together with the pack, so it can restate
                // the stock in pack terms.
                selectedUnit != null -> sellingUnitStockLabel(
                    stockCount = productItem.currentStock,
                    baseUnit = productItem.unit,
                    unit = selectedUnit,
                )
                else -> "${ProductUnits.quantityWithUnit(productItem.currentStock, productItem.unit)} in stock"
            }

            // Category and stock share one line, separated by a middle dot.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the category text can shrink, so a long category name is ellipsized before
                // the stock label, which never wraps.
                Text(
                    text = categoryName,
                    modifier = Modifier.weight(1f, fill = false),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "·",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Low and out-of-stock labels are drawn bold, as well as coloured, so they stand
                // out.
                Text(
                    text = stockLabel,
                    color = stockColor,
                    fontWeight = if (isLowStock || isOutOfStock) FontWeight.SemiBold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // A selected pack prices the row per pack.
        val priceText = selectedUnit?.let { unit ->
            "${toKsh(unit.price)} / ${ProductUnits.singular(unit.unit)}"
        } ?: run {
            // Without a pack, the row shows the tier price for the catalog card. The unit suffix
            // is dropped when priceUnit returns an empty string.
            val price = toKsh(displayPriceForCatalogCard(productItem, priceTier))
            val priceUnit = ProductUnits.priceUnit(productItem.unit)
            if (priceUnit.isNotEmpty()) "$price / $priceUnit" else price
        }
        // A monospaced font keeps price digits in a fixed width across rows.
        Text(
            text = priceText,
            modifier = Modifier.padding(end = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            fontFamily = oraMonoFontFamily(),
            style = MaterialTheme.typography.bodyLarge,
        )

        // The control is chosen in this order: variant picker, then pack stepper, then amount pad
        // for fractional units, then the whole-unit stepper. The pack stepper counts packs, and
        // its plus button needs stock of at least one pack's factor; with factor 12, stock 10
        // disables adding.
        if (productItem.hasVariants) {
            // Variant products open the picker to choose a quantity.
            Surface(
                onClick = onVariantPickerRequested,
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                // The button shows "Pick" until some quantity is in the cart, then shows the
                // formatted quantity.
                Text(
                    text = if (quantity > 0.0) formatQuantity(quantity) else "Pick",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        } else if (selectedUnit != null) {
            // Pack stepper; adding needs at least one pack's worth of base stock.
            CompactQuantityStepper(
                quantity = selectedUnitCount,
                onQuantityChanged = onSelectedUnitCountChanged,
                canAdd = productItem.currentStock >= selectedUnit.factor,
            )
        } else if (!productItem.isService && ProductUnits.allowsFraction(productItem.unit)) {
            // The amount pad stays enabled when the product has a cart quantity, so it can still
            // be edited after stock runs out; otherwise it is enabled only while the product is in
            // stock.
            Surface(
                onClick = onAmountPadRequested,
                enabled = quantity > 0.0 || !isOutOfStock,
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Text(
                    text = if (quantity > 0.0) {
                        // A quantity in the cart is shown with its unit; otherwise the
                        // unit-specific prompt from amountAction is shown.
                        ProductUnits.quantityWithUnit(quantity, productItem.unit)
                    } else {
                        ProductUnits.amountAction(productItem.unit)
                    },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    color = if (quantity > 0.0 || !isOutOfStock) MaterialTheme.colorScheme.onPrimaryContainer
                    else MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        } else {
            // Whole-unit products and services use the plain stepper. Services can always be
            // added, while goods stop at zero stock.
            CompactQuantityStepper(
                quantity = quantity,
                onQuantityChanged = onQuantityChanged,
                canAdd = productItem.isService || !isOutOfStock,
            )
        }

    }
}

/**
 * Reports quantity minus one or plus one through onQuantityChanged and holds no state of its own,
 * so the caller must feed the updated quantity back in.
 */
@Composable
private fun CompactQuantityStepper(
    quantity: Double,
    onQuantityChanged: (Double) -> Unit,
    canAdd: Boolean,
) {
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // At zero quantity, the minus button and the count are hidden, leaving only the plus
            // button.
            if (quantity > 0.0){
                IconButton(
                    onClick = { onQuantityChanged(quantity - 1.0) },
                    modifier = Modifier.size(30.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Remove,
                        contentDescription = "Decrease quantity",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                Text(
                    text = formatQuantity(quantity),
                    modifier = Modifier.padding(horizontal = 2.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // When canAdd is false, the plus button is disabled and its icon is dimmed to 40
            // percent opacity to match.
            IconButton(
                onClick = { onQuantityChanged(quantity + 1.0) },
                modifier = Modifier.size(30.dp),
                enabled = canAdd,
            ) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Increase quantity",
                    modifier = Modifier.size(16.dp),
                    tint = if (canAdd) MaterialTheme.colorScheme.onPrimaryContainer
                    else MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f),
                )
            }
        }
    }
}

/**
 * Mirrors the real row's padding, 44dp leading box and 12dp spacing, so the list keeps the same
 * shape when data arrives.
 */
@Composable
internal fun ProductListRowSkeleton() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar placeholder
        Surface(
            modifier = Modifier.size(44.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.18f),
        ) {}
        // Text placeholders
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // fillMaxWidth fixes the width at 60 percent and 40 percent of the column for the two
            // bars, so size effectively sets only their 14dp and 10dp heights.
            Surface(
                modifier = Modifier.fillMaxWidth(0.6f).size(14.dp),
                shape = RoundedCornerShape(4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.18f),
            ) {}
            Surface(
                modifier = Modifier.fillMaxWidth(0.4f).size(10.dp),
                shape = RoundedCornerShape(4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.14f),
            ) {}
        }
    }
}
