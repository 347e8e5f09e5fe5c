/*
 * Builds the full-screen payment dialog frame and the one-line order subtitle shown in its header.
 * PaymentShell stacks a header row, an optional row of customer shortcuts, a scrolling body filled
 * by the caller's content, and a fixed actions column at the bottom. Each nullable callback both
 * shows its control and handles its click, so passing null removes that control from the layout.
 * All colours come from one oraSemanticColors() lookup per composable, and
 * PaymentShellCustomerAction draws the shortcut pills.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MiscellaneousServices
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Builds "<customer> · <count> item(s)" using the item count from paymentSummary; e.g. a blank
 * customerName with a count of 3 gives "Walk-in · 3 items", and a count of 1 gives the singular
 * "item".
 */
internal fun OrderDomain.paymentSubtitle(services: List<ProductDomain>): String {
    val summary = paymentSummary(services)
    // Null and blank names (e.g. "   ") both fall back to "Walk-in", so the subtitle always starts
    // with a non-empty label.
    val customer = customerName?.takeIf { it.isNotBlank() } ?: "Walk-in"
    // An empty items list shows "no items yet" in place of the count, even though the summary
    // above has already been computed.
    return if (items.isEmpty()) {
        "$customer \u00b7 no items yet"
    } else {
        "$customer \u00b7 ${summary.itemCount} ${if (summary.itemCount == 1) "item" else "items"}"
    }
}

@Composable
internal fun PaymentShell(
    subtitle: String,
    onClose: (() -> Unit)?,
    onServices: (() -> Unit)?,
    onDeleteOrder: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onChangeCustomer: (() -> Unit)? = null,
    onAddUsualItems: (() -> Unit)? = null,
    onSaveAsRegular: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable ColumnScope.() -> Unit,
) {
    // Read once here and shared by every control in the shell, so all parts follow the same theme.
    val colors = oraSemanticColors()

    Surface(
        modifier = modifier.fillMaxSize(),
        color = colors.card,
    ) {
        // Fills the whole Surface so the weighted body below can take the height left between the
        // header and the actions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null onClose the header starts directly with the title; the button is
                // 44dp square to give a larger touch target than the icon.
                if (onClose != null) {
                    IconButton(
                        onClick = onClose,
                        modifier = Modifier.size(44.dp),
                    ) {
                        Icon(Icons.Default.Close, "Close payment", tint = colors.text)
                    }
                }
                // Weight 1f makes the title block take all width left over, pushing the Services
                // and Delete buttons to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Payment",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 26.sp,
                        color = colors.text,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weight 1f with one line and an ellipsis lets a long subtitle shrink
                        // while the "Change" link keeps its full width beside it.
                        Text(
                            text = subtitle,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = colors.muted,
                            modifier = Modifier.weight(1f),
                        )
                        // The link is plain clickable text rather than a button, so the semantics
                        // block gives screen readers the fuller "Change customer" label.
                        if (onChangeCustomer != null) {
                            Text(
                                text = "Change",
                                fontSize = 13.sp,
                                lineHeight = 17.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = colors.accent,
                                modifier = Modifier
                                    .clickable(onClick = onChangeCustomer)
                                    .semantics { contentDescription = "Change customer" },
                            )
                        }
                    }
                }
                // Rendered as a 40dp-high pill whose visible "Services" text already names it,
                // which is why its icon has no content description.
                if (onServices != null) {
                    Surface(
                        onClick = onServices,
                        shape = RoundedCornerShape(12.dp),
                        color = colors.segmentTrack,
                        modifier = Modifier.height(40.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.MiscellaneousServices,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.text,
                            )
                            Text(
                                text = "Services",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = colors.text,
                            )
                        }
                    }
                }
                // The accessible name is set on the Surface and the icon's description is null, so
                // screen readers announce "Delete order" once instead of twice.
                if (onDeleteOrder != null) {
                    Surface(
                        onClick = onDeleteOrder,
                        shape = RoundedCornerShape(12.dp),
                        color = colors.negativeContainer,
                        modifier = Modifier
                            .size(40.dp)
                            .semantics { contentDescription = "Delete order" },
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Filled.Delete,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.negative,
                            )
                        }
                    }
                }
            }
            // The shortcut row, with its 10dp top padding, is only added when at least one
            // shortcut exists, so no empty gap appears when both are null.
            if (onAddUsualItems != null || onSaveAsRegular != null) {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (onAddUsualItems != null) {
                        PaymentShellCustomerAction(
                            label = "Add usual items",
                            onClick = onAddUsualItems,
                        )
                    }
                    if (onSaveAsRegular != null) {
                        PaymentShellCustomerAction(
                            label = "Save as regular order",
                            onClick = onSaveAsRegular,
                        )
                    }
                }
            }
            // Weight 1f gives the body all height between the header and the actions. imePadding
            // comes before verticalScroll, so the on-screen keyboard shrinks the scroll viewport
            // rather than covering content. The padding after verticalScroll sits inside the
            // scrolled content and scrolls with it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(top = 16.dp, bottom = 12.dp),
            ) {
                content()
            }
            // Placed outside the scrolling column, so the caller's actions stay pinned at the
            // bottom however long the body is; they are spaced 4dp apart.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                actions()
            }
        }
    }
}

/**
 * Draws one 36dp-high pill with accent colours for a customer shortcut; the whole Surface is the
 * click target, and the label is centred with 12dp of side padding.
 */
@Composable
private fun PaymentShellCustomerAction(
    label: String,
    onClick: () -> Unit,
) {
    val colors = oraSemanticColors()
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        color = colors.accentContainer,
        modifier = Modifier.height(36.dp),
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                color = colors.accent,
            )
        }
    }
}
