/*
 * Renders a customer's orders as a labelled card, with one row per order showing its date on the
 * left and its total on the right. Rows are separated by dividers. An empty list shows a single
 * hint text instead.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.customers.utils.shortDate
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Draws every order exactly in the list's order; nothing here sorts, trims or loads them.
 */
@Composable
internal fun CustomerProfileOrdersSection(
    orders: List<OrderDomain>
) {
    // The palette is read once and shared by the label, card and every text, so the section
    // follows one theme.
    val colors = oraSemanticColors()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SheetSectionLabel("Recent orders", colors)
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder)
        ) {
            Column(verticalArrangement = Arrangement.Top) {
                // The hint and the loop are not exclusive branches; the hint stands alone only
                // because an empty list makes the loop draw nothing.
                if (orders.isEmpty()) {
                    Text(
                        text = "No orders yet. Pick this customer when you start selling and their orders show here.",
                        modifier = Modifier.padding(14.dp),
                        color = colors.muted,
                        fontSize = 13.sp
                    )
                }
                orders.forEachIndexed { index, order ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A null createdAt shows a dash, so each row still has its left cell.
                        Text(
                            text = order.createdAt?.let { shortDate(it) } ?: "—",
                            color = colors.text,
                            fontSize = 13.sp
                        )
                        // SpaceBetween pushes the formatted total to the right edge, opposite the
                        // date.
                        Text(
                            text = order.totalAmount.toKsh(),
                            color = colors.text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // Dividers go only between rows: with three orders, indexes 0 and 1 each get
                    // one and index 2, the lastIndex, gets none, so there is no trailing line.
                    if (index < orders.lastIndex) {
                        HorizontalDivider(color = colors.divider)
                    }
                }
            }
        }
    }
}
