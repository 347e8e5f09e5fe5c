/*
 * Draws one order as a card that starts collapsed and opens when its title row is tapped. The
 * header always shows the status badge, any return chips, an unsynced marker, the last update
 * time, the order number and the customer name. The expanded part adds the total, the line items
 * from OrderItemsList and action buttons. The card keeps only one piece of its own state, whether
 * it is open. All changes to the order go out through the callbacks, and the Continue button also
 * switches the active tab itself.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatTime
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.order.returns.OrderReturnStatusChips
import com.garmenix.project.ui.screens.orders.models.ScreenType
import com.garmenix.project.ui.theme.oraMonoFontFamily

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The card never changes the order itself; every action goes through a callback. onDeleteClick
 * takes no argument, so the caller must already know which order the card belongs to.
 * onDetailsClick is always called with true, right after selectOrder has received this order.
 * canDeleteOrders is only half of the rule for showing the delete button.
 */
@Composable
fun OrderCard(
    order: OrderDomain,
    screenType: ScreenType,
    onDeleteClick: () -> Unit,
    onDetailsClick: (Boolean) -> Unit,
    selectOrder: (OrderDomain) -> Unit,
    continueWithOrder: (OrderDomain) -> Unit,
    selectCustomer: (String) -> Unit,
    navigator: Navigator,
    canDeleteOrders: Boolean
) {
    // Composition locals can only be read in composable code, not inside an onClick lambda, so the
    // tab navigator is captured here for the Continue button to use later.
    val tabNavigator = LocalTabNavigator.current
    BoxWithConstraints {
        // The card's own width, not the screen class, decides this. At 280dp it is true, at 320dp
        // false. It only affects the title typography below.
        val isCompact = maxWidth <= 300.dp
        // Every card starts collapsed. Because this uses remember rather than rememberSaveable,
        // the open state survives recomposition but is lost when the card leaves composition or
        // the configuration changes.
        var isExpanded by remember { mutableStateOf(false) }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 4.dp,
                pressedElevation = 1.dp
            )
        ) {

            // There is no else branch, so adding a ScreenType value breaks compilation here until
            // that value gets its own padding.
            val horizontalPadding = when (screenType) {
                ScreenType.COMPACT -> 12.dp
                ScreenType.MEDIUM -> 16.dp
                ScreenType.EXPANDED -> 20.dp
            }

            // animateContentSize comes before padding in the chain, so it animates the padded
            // block as it grows or shrinks when the expandable section appears or goes away.
            Column(
                modifier = Modifier
                    .animateContentSize()
                    .padding(
                        vertical = 16.dp,
                        horizontal = horizontalPadding,
                    )
            ) {
                // Status Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The badge fill is this colour at 10% alpha. DRAFT and COMPLETED use the same
                    // colour for fill and text. Any other status gets a primary fill with
                    // onSurfaceVariant text, so a new status falls into that default without
                    // changes here.
                    val statusColor = when (order.status) {
                        OrderStatus.DRAFT -> MaterialTheme.colorScheme.secondary
                        OrderStatus.COMPLETED -> MaterialTheme.colorScheme.tertiary
                        else -> MaterialTheme.colorScheme.primary
                    }
                    val statusTextColor = when (order.status) {
                        OrderStatus.DRAFT -> MaterialTheme.colorScheme.secondary
                        OrderStatus.COMPLETED -> MaterialTheme.colorScheme.tertiary
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    }

                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(statusColor.copy(alpha = 0.1f))
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        // The label is whatever the status's toString returns, with no mapping to
                        // display text.
                        Text(
                            text = "${order.status}",
                            color = statusTextColor,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Return chips are always drawn first in this cluster, before the sync
                        // icon and the time.
                        OrderReturnStatusChips(summary = order.returnSummary)
                        // The cloud-off icon appears only while the order is not synced and
                        // disappears once isSynced is true.
                        if (!order.isSynced) {
                            Icon(
                                imageVector = Icons.Outlined.CloudOff,
                                contentDescription = "Pending sync",
                                modifier = Modifier.size(14.dp),
                                tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f),
                            )
                        }
                        // Only the hour and minute of updatedAt are shown, in the device's current
                        // time zone, and the date is dropped. For example, an instant that falls
                        // at 14:05 local time becomes formatTime(14, 5). A null updatedAt shows
                        // the fixed text "Unknown Time".
                        val updatedText = order.updatedAt?.let {
                            val localDateTime = it.toLocalDateTime(TimeZone.currentSystemDefault())
                            formatTime(localDateTime.hour, localDateTime.minute)
                        } ?: "Unknown Time"
                        Text(
                            text = updatedText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Order Number & Expand Toggle
                val interactionSource = remember { MutableInteractionSource() }
                // The whole row, not just the arrow, flips isExpanded. indication = null turns off
                // the ripple. The interaction source is remembered so the same instance is kept
                // across recompositions.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            isExpanded = !isExpanded
                        },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The narrow-card check wins over the screen class. An EXPANDED screen with a
                    // 280dp card still gets titleSmall. A 400dp card on a MEDIUM screen gets
                    // titleMedium.
                    val typographyStyle = when {
                        isCompact || screenType == ScreenType.COMPACT -> MaterialTheme.typography.titleSmall
                        screenType == ScreenType.MEDIUM -> MaterialTheme.typography.titleMedium
                        else -> MaterialTheme.typography.titleLarge
                    }
                    Column(
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = "Order #${order.orderId}",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = typographyStyle
                        )
                        // The customer line is left out entirely when the name is null. It uses
                        // the same style as the order number, only in a lighter weight.
                        order.customerName?.let {
                            Text(
                                text = it,
                                fontWeight = FontWeight.W200,
                                style = typographyStyle
                            )
                        }
                    }

                    Surface(
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                    ) {
                        // The arrow and its content description both follow isExpanded, so screen
                        // readers hear "Collapse" while the card is open.
                        Icon(
                            imageVector = if (isExpanded) Icons.Outlined.KeyboardArrowUp
                            else Icons.Outlined.KeyboardArrowDown,
                            contentDescription = if (isExpanded) "Collapse" else "Expand",
                            modifier = Modifier
                                .size(32.dp)
                                .padding(4.dp)
                        )
                    }
                }

                // Expandable Content
                if (isExpanded) {

                    // Nothing in this branch is composed while the card is collapsed, including
                    // the item rows and buttons. Their state and callbacks exist only while the
                    // card is open.
                    Spacer(modifier = Modifier.height(12.dp))

                    // Total Amount
                    Text(
                        text = "Total: ${formatCurrency(order.totalAmount)}",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontFamily = oraMonoFontFamily()
                        )
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // The items are rendered from order.items as given. The total above comes from
                    // order.totalAmount, not from adding up these lines, so the two can differ if
                    // the data does.
                    OrderItemsList(
                        orderItems = order.items
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Action Buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // Continue Button
                        if (order.status == OrderStatus.DRAFT) {
                            // Only DRAFT orders get this button. The click runs three steps in
                            // order. First continueWithOrder receives a copy set to ACTIVE with
                            // updatedAt stamped to now, while this card's order object keeps its
                            // DRAFT value. Then selectCustomer receives the order id. Finally the
                            // tab switches to the catalog, so both callbacks have already run when
                            // the catalog tab is selected.
                            IconButton(
                                onClick = {
                                    continueWithOrder(order.copy(
                                        status = OrderStatus.ACTIVE,
                                        updatedAt = OraClock.now()))
                                    selectCustomer(order.orderId)
                                    tabNavigator.current = CatalogTab
                                },
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.secondaryContainer),
                                content = {
                                    Icon(
                                        imageVector = Icons.Outlined.Edit,
                                        contentDescription = "Continue with Order"
                                    )
                                }
                            )
                        }

                        // Details Button
                        IconButton(
                            onClick = {
                                selectOrder(order)
                                onDetailsClick(true)
                            },
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(
                                    MaterialTheme.colorScheme.tertiaryContainer
                                ),
                            content = {
                                Icon(
                                    imageVector = Icons.Default.Info,
                                    contentDescription = "Order Details"
                                )
                            }
                        )

                        // Delete Button (only if allowed and no processed items)
                        if (canDeleteOrders && !order.items.any { it.isProcessed }) {
                            // The button needs permission and no processed line. An order with an
                            // empty items list passes the second check because any returns false,
                            // so it is deletable whenever canDeleteOrders is true. The click
                            // passes onDeleteClick straight through, so any confirmation belongs
                            // to the caller.
                            IconButton(
                                onClick = onDeleteClick,
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.errorContainer),
                                content = {
                                    Icon(
                                        imageVector = Icons.Outlined.Delete,
                                        contentDescription = "Delete Order"
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The order's lines, one a row: name with sold quantity, and the line total. */
@Composable
private fun OrderItemsList(orderItems: List<OrderItemDomain>) {
    // A plain Column composes every item at once. Fine for short orders, but there is no lazy
    // loading for long ones.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // An empty list draws nothing between the total and the buttons, leaving only the two
        // spacers.
        orderItems.forEach { item ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all the width the amount does not need, so long names
                // wrap while the line totals stay against the right edge.
                Text(
                    text = "${item.name} × ${item.soldQuantityWithUnit()}",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                // The amount uses the same font family as the card's Total line, computed per item
                // by lineTotal.
                Text(
                    text = formatCurrency(item.lineTotal()),
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = oraMonoFontFamily()),
                )
            }
        }
    }
}
