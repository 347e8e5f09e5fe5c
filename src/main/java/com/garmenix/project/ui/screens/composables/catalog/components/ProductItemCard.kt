/*
 * Draws one catalog tile and turns taps into quantity changes that the caller applies, so the cart
 * figure always comes from the passed orderItem or customerOrderQty. The tile tap, the stepper and
 * the pack buttons all send the new total rather than a delta. The tile tap and the stepper's plus
 * respect currentStock through canAdd, and services skip that check. One state from
 * rememberProductQuickLookState is shared by the quick-look bubble, the picture's tap handler and
 * the position anchor.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.ui.screens.catalog.displayPriceForCatalogCard
import com.garmenix.project.ui.screens.catalog.resolvePriceForTier
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.LocalProductQuickLook
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookBubble
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.rememberProductQuickLookState
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.toQuickLookUi
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.ProductImagePreview
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * One product tile of the catalog grid: picture, name, price for the sale's tier, stock and the
 * quantity in the cart. A tap adds one (or opens the variant picker), or, with quick look on, a tap
 * on the picture opens the quick look; the stepper changes the quantity, "Amount" opens the amount
 * pad, and pack chips add whole selling units.
 */
@Composable
fun ProductItemCard(
    product: ProductDomain,
    customerOrderQty: Double,
    priceTier: PriceTier,
    onQuantityChanged: (Double) -> Unit,
    orderItem: OrderItemDomain?,
    findCategoryName: (String) -> String,
    isMostSold: Boolean,
    onVariantPickerRequested: () -> Unit,
    onAmountPadRequested: () -> Unit,
    onToggleFavorite: () -> Unit,
    sellingUnits: List<ProductSellingUnitDomain>,
    sellingUnitQuantities: Map<String, Double>,
    onSellingUnitChanged: (ProductSellingUnitDomain, Double) -> Unit,
) {
    val colors = oraSemanticColors()
    // Services never count as out of stock. A product counts as out of stock at a stock of 0.0 or
    // below.
    val isOutOfStock = !product.isService && product.currentStock <= 0.0
    // An existing order line takes precedence. With no line, customerOrderQty (for example 2.0) is
    // used.
    val inCart = orderItem?.quantity ?: customerOrderQty
    // Stock 5.0 with 5.0 in the cart gives false, which blocks the tile tap and the stepper's
    // plus. Services are always addable.
    val canAdd = product.isService || inCart < product.currentStock
    // Each tile tap or stepper press moves the quantity by this unit-dependent step.
    val step = ProductUnits.step(product.unit)
    val quickLook = rememberProductQuickLookState()
    val quickLookSettings = LocalProductQuickLook.current
    // A null categoryId, a blank looked-up name and a missing name all fall back to
    // "Uncategorized".
    val categoryName = product.categoryId?.let(findCategoryName)?.ifBlank { null } ?: "Uncategorized"
    // Variant products always open the picker, even when out of stock. Other products add one step
    // only if canAdd holds; otherwise the tap does nothing.
    val onTap = {
        if (product.hasVariants) onVariantPickerRequested() else if (canAdd) onQuantityChanged(inCart + step)
    }
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, if (inCart > 0.0) colors.accent else colors.cardBorder),
        modifier = Modifier.fillMaxWidth().onGloballyPositioned(ProductItemCardUpdateAnchor(quickLook))
            .clickable(enabled = !isOutOfStock || product.hasVariants, onClick = onTap),
    ) {
        // The bubble's content lambda builds the quick-look data from the category name and
        // displayPriceForCatalogCard.
        ProductQuickLookBubble(quickLook, quickLookSettings.onTurnOff) {
            product.toQuickLookUi(categoryName, displayPriceForCatalogCard(product, priceTier))
        }
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(1.4f).clip(RoundedCornerShape(12.dp))
                    .then(if (quickLookSettings.enabled) Modifier.clickable(onClick = ProductItemCardToggle(quickLook)) else Modifier),
            ) {
                // The avatar is used only when both the stored image and the pending image path
                // are null or blank.
                if (product.image.isNullOrBlank() && product.pendingImagePath.isNullOrBlank()) {
                    ProductAvatar(name = product.name, modifier = Modifier.fillMaxSize())
                } else {
                    ProductImagePreview(
                        imagePath = product.image,
                        pendingImagePath = product.pendingImagePath,
                        contentDescription = product.name,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            Text(
                text = product.name,
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = buildString {
                    append(categoryName)
                    if (isMostSold) append(" · Most sold")
                },
                color = colors.caption,
                fontSize = 11.sp,
                maxLines = 1,
            )
            // The card text uses resolvePriceForTier for the sale's tier; the quick look uses
            // displayPriceForCatalogCard.
            Text(
                text = resolvePriceForTier(product, tier = priceTier).toKsh(),
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = when {
                    product.isService -> "Service"
                    isOutOfStock -> "Out of stock"
                    else -> "${ProductUnits.quantityWithUnit(product.currentStock, product.unit)} in stock"
                },
                color = if (isOutOfStock) colors.negative else colors.muted,
                fontSize = 12.sp,
            )
            // Pack buttons are hidden for variant products. Only active selling units get a
            // button, so with no active units the row is empty.
            if (sellingUnits.isNotEmpty() && !product.hasVariants) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    sellingUnits.filter { it.isActive }.forEach { unit ->
                        val count = sellingUnitQuantities[unit.unit] ?: 0.0
                        TextButton(onClick = { onSellingUnitChanged(unit, count + 1) }) {
                            Text(if (count > 0.0) "${unit.unit} ×${ProductUnits.label(count, null)}" else "+ ${unit.unit}")
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The stepper appears only once the product is in the cart and has no variants.
                if (inCart > 0.0 && !product.hasVariants) {
                    VariantQuantityStepper(
                        quantity = inCart,
                        canAdd = canAdd,
                        colors = colors,
                        onDecrease = { onQuantityChanged((inCart - step).coerceAtLeast(0.0)) },
                        onIncrease = { onQuantityChanged(inCart + step) },
                    )
                }
                // "Amount" is hidden for variant products and for out-of-stock products.
                if (!product.hasVariants && !isOutOfStock) {
                    TextButton(onClick = onAmountPadRequested) { Text("Amount") }
                }
                TextButton(onClick = onToggleFavorite) {
                    // A filled star marks a favorite and an outline star a non-favorite; tapping
                    // only reports the toggle.
                    Text(if (product.isFavorite) "★" else "☆", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}
