/*
 * Renders the list of items on one order for the payment sheet as a Compose card. It normalizes
 * the order's items against the ids of products flagged as services, then splits them three ways.
 * Top-level non-service items are grouped into summary lines. Service items attached to a parent
 * item are drawn indented under the line that contains that parent. Unattached service items are
 * listed last as applying to the whole order. The paid id set and each item's processed flag
 * decide whether a row shows a Paid or Saved label or a remove button, and removal and clearing go
 * back to the caller through callbacks.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.catalog.normalizeServiceAttachments
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.groupCheckoutPaymentSummaryLines
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * The defaults mean no item counts as paid and no stock warning shows unless the caller passes
 * them. Processed items still lock even with an empty paid set. A null onClearItems hides the
 * clear button entirely.
 */
@Composable
fun PaymentItemsCard(
    order: OrderDomain,
    services: List<ProductDomain>,
    onRemoveOrderItem: (OrderItemDomain) -> Unit,
    onClearItems: (() -> Unit)?,
    colors: OraSemanticColors,
    paidItemIds: Set<String> = emptySet(),
    stockShortfalls: List<StockShortfall> = emptyList(),
) {
    val mono = oraMonoFontFamily()

    // Only products with isService set count here, so a product in the services list whose
    // isService is false is treated as an ordinary item below.
    val serviceIds = services.filter { it.isService }.map { it.id }.toSet()
    val displayItems = order.items.normalizeServiceAttachments(serviceIds)

    // The emptiness check runs on the normalized list, not on order.items. Returning early also
    // skips the header row, so the clear button is not drawn for an empty order.
    if (displayItems.isEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(14.dp))
                .padding(horizontal = 16.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("No items in this order", color = colors.muted, fontSize = 14.sp)
            Text("Tap a product to add it", color = colors.caption, fontSize = 12.sp)
        }
        return
    }

    // Items attached to another item are left out even when they are not services, so the grouped
    // summary lines contain only free-standing non-service products. Attached rows are found later
    // by looking up each line item's id.
    val topLevel = displayItems.filter {
        it.attachedToItemId == null && !serviceIds.contains(it.productItemId)
    }
    val groups = topLevel.groupCheckoutPaymentSummaryLines()
    // Services not attached to any item apply to the whole order.
    val orderServices = displayItems.filter {
        it.attachedToItemId == null && serviceIds.contains(it.productItemId)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight on the label takes all the spare width, which pushes the optional clear
            // button to the right edge of the row.
            SheetSectionLabel("Items", colors, Modifier.weight(1f))
            if (onClearItems != null) {
                Surface(
                    onClick = onClearItems,
                    color = Color.Transparent,
                    modifier = Modifier.heightIn(min = 32.dp)
                ) {
                    Box(Modifier.padding(horizontal = 4.dp), contentAlignment = Alignment.Center) {
                        Text(
                            "Clear items",
                            color = colors.negative,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder)
        ) {
            Column(
                modifier = Modifier.padding(start = 14.dp, end = 4.dp, top = 2.dp, bottom = 2.dp)
            ) {
                // The discount flag is read from the first item of the group only, so a group is
                // treated as discounted exactly when its first item has a discount bucket.
                groups.forEachIndexed { index, line ->
                    val hasDiscount = line.items.firstOrNull()?.discountBucketId != null
                    // Collects every displayed item whose attachedToItemId points at any item in
                    // this group. When a line merges several order items, their attachments all
                    // appear under the one line. Deduplication by id keeps a single row per item
                    // if the list repeats one.
                    val attached = line.items
                        .flatMap { parent -> displayItems.filter { it.attachedToItemId == parent.id } }
                        .distinctBy { it.id }
                    Column(
                        modifier = Modifier.padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                Text(
                                    "${line.productName} ×${line.soldQuantityLabel}",
                                    color = colors.text,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    lineHeight = 18.sp,
                                )
                                // A shortfall is matched on the product and variant of the group's
                                // first item, and the first match in the list is used. It adds a
                                // warning under the title and does not change the totals shown.
                                val shortfall = stockShortfalls.firstOrNull {
                                    val first = line.items.firstOrNull()
                                    it.productId == first?.productItemId && it.variantId == first?.variantId
                                }
                                if (shortfall != null) {
                                    Text(
                                        text = "Only ${shortfall.inStock.formatQuantity()} in stock now. Remove or reduce it to continue.",
                                        color = colors.warningText,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                                // A discounted line shows the struck-through reference total with
                                // a pill instead of the unit-price breakdown. Otherwise the
                                // "quantity × unit price" line appears only when quantity is
                                // positive, so a zero-quantity undiscounted line has no second
                                // row.
                                if (hasDiscount) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            formatCurrency(line.referenceTotal),
                                            color = colors.caption,
                                            fontSize = 12.sp,
                                            fontFamily = mono,
                                            textDecoration = TextDecoration.LineThrough,
                                        )
                                        Surface(
                                            shape = RoundedCornerShape(999.dp),
                                            color = colors.positiveContainer,
                                        ) {
                                            Text(
                                                "Discount applied",
                                                color = colors.positive,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.SemiBold,
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                                            )
                                        }
                                    }
                                } else if (line.quantity > 0) {
                                    Text(
                                        "${line.soldQuantityLabel} × ${formatCurrency(line.soldUnitPrice)}",
                                        color = colors.muted,
                                        fontSize = 12.sp,
                                        fontFamily = mono,
                                    )
                                }
                            }
                            // The charged total is always shown on the right, whether or not a
                            // discount applies.
                            Text(
                                formatCurrency(line.chargedTotal),
                                color = colors.text,
                                fontSize = 14.sp,
                                fontFamily = mono
                            )
                            // Paid takes precedence over Saved. For example, with two items, one
                            // in paidItemIds and one processed but unpaid, not all are paid but
                            // all are locked, so "Saved" shows. If either item is neither paid nor
                            // processed, the remove button shows. An empty items list makes all()
                            // true, so it shows "Paid".
                            if (line.items.all { it.isPaid(paidItemIds) }) {
                                Text(
                                    text = "Paid",
                                    color = colors.positive,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.padding(horizontal = 10.dp)
                                )
                            } else if (line.items.all { it.isLocked(paidItemIds) }) {
                                Text(
                                    text = "Saved",
                                    color = colors.muted,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.padding(horizontal = 10.dp)
                                )
                            } else {
                                // This branch is reached only when some item fails isLocked, which
                                // implies items is non-empty, so first() cannot throw. The
                                // callback receives only that first item of the group.
                                PaymentRemoveButton("Remove ${line.productName}", colors) {
                                    onRemoveOrderItem(line.items.first())
                                }
                            }
                        }
                        // The icon is looked up from the services list by product id. When none is
                        // found or it is blank, the text starts with the name and no leading
                        // space.
                        attached.forEach { service ->
                            val icon = services.firstOrNull { it.id == service.productItemId }?.icon ?: ""
                            Row(
                                modifier = Modifier.padding(start = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text("└", color = colors.accent, fontSize = 13.sp)
                                Text(
                                    "${if (icon.isNotBlank()) "$icon " else ""}${service.name} ×${service.quantity.formatQuantity()}",
                                    color = colors.onNeutralPill,
                                    fontSize = 13.sp,
                                    modifier = Modifier.weight(1f)
                                )
                                Text(
                                    formatCurrency(service.totalPrice),
                                    color = colors.text,
                                    fontSize = 13.sp,
                                    fontFamily = mono
                                )
                                // A locked attached service shows no remove button and, unlike a
                                // top-level line, no Paid or Saved label either.
                                if (!service.isLocked(paidItemIds)) {
                                    PaymentRemoveButton("Remove ${service.name}", colors) {
                                        onRemoveOrderItem(service)
                                    }
                                }
                            }
                        }
                    }
                    // A divider follows every group except the last. The last group also gets one
                    // when whole-order services follow, so the two sections stay separated. For
                    // example, with 2 groups and no order services, only one divider is drawn,
                    // after index 0.
                    if (index < groups.lastIndex || orderServices.isNotEmpty()) {
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.divider))
                    }
                }
                // Whole-order services are drawn at full indent with a "Whole order" caption. They
                // follow the same lock rule as attached services: a remove button only when not
                // locked, and otherwise no status label.
                orderServices.forEachIndexed { index, service ->
                    val icon = services.firstOrNull { it.id == service.productItemId }?.icon ?: ""
                    Row(
                        modifier = Modifier.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                "${if (icon.isNotBlank()) "$icon " else ""}${service.name} ×${service.quantity.formatQuantity()}",
                                color = colors.text,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                "Whole order",
                                color = colors.muted,
                                fontSize = 12.sp
                            )
                        }
                        Text(
                            formatCurrency(service.totalPrice),
                            color = colors.text,
                            fontSize = 14.sp,
                            fontFamily = mono
                        )
                        if (!service.isLocked(paidItemIds)) {
                            PaymentRemoveButton("Remove ${service.name}", colors) {
                                onRemoveOrderItem(service)
                            }
                        }
                    }
                    // Dividers go only between whole-order services, never after the last one, so
                    // the card ends without a trailing line.
                    if (index < orderServices.lastIndex) {
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.divider))
                    }
                }
            }
        }
    }
}

/**
 * An item counts as paid purely by membership of its id in the supplied set. The item's own fields
 * are not consulted.
 */
private fun OrderItemDomain.isPaid(paidItemIds: Set<String>): Boolean {
    return paidItemIds.contains(id)
}

/**
 * An item is locked when it is processed or paid. Locked items cannot be removed from this card,
 * and a group whose items are all locked but not all paid shows "Saved".
 */
private fun OrderItemDomain.isLocked(paidItemIds: Set<String>): Boolean {
    return isProcessed || isPaid(paidItemIds)
}
