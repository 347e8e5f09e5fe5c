/*
 * Builds the dashboard's customers section as one vertical column. A header carries a view-all
 * link wired to onViewAll. Below it comes one accent card per due regular order, and each card's
 * button hands that order's RegularOrderDomain to onStartDue. Last is a bordered card that lists
 * the top customers with dividers between rows, or shows a hint when the list is empty. The clock
 * is read once per composition and the same instant goes to every customer row.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.customers.components.CustomersRowItem
import com.garmenix.project.ui.screens.dashboard.customers.DueRegularOrder
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun DashboardCustomersSection(
    top: List<CustomerSummaryDomain>,
    due: List<DueRegularOrder>,
    onViewAll: () -> Unit,
    onStartDue: (RegularOrderDomain) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The semantic colour set is read once and shared by the due-order cards, the customer card,
    // the hint and the dividers.
    val c = oraSemanticColors()
    // The clock is read once here rather than in each row, so every CustomersRowItem receives the
    // same instant. It is not remembered, so it is read again on each recomposition of this
    // section.
    val now = OraClock.now()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header's trailing content slot holds the view-all link.
        DashboardSectionHeader(title = "Customers") {
            DashboardViewAllLink(onViewAll)
        }

        // One card per due regular order, shown above the customer list.
        due.forEach { item ->
            Surface(shape = RoundedCornerShape(14.dp), color = c.accentContainer) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The message is built from the customer name and the lowercased frequency
                    // label. A name "Ana" with label "Weekly" gives "Ana's weekly order is due".
                    // Weight 1f gives the text the width left over beside the button, and long
                    // text is cut to two lines with an ellipsis.
                    Text(
                        text = "${item.customerName}'s ${item.regularOrder.frequency.label.lowercase()} order is due",
                        color = c.text,
                        fontSize = 13.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // The click lambda is remembered, keyed on both onStartDue and item, so the
                    // same lambda is reused until either changes. It passes only the wrapped
                    // regularOrder, not the DueRegularOrder.
                    val onStart = remember(onStartDue, item) { { onStartDue(item.regularOrder) } }
                    // A clickable Surface with a fixed 36dp height acts as the start button.
                    Surface(
                        onClick = onStart,
                        shape = RoundedCornerShape(10.dp),
                        color = c.accent,
                        modifier = Modifier.height(36.dp),
                    ) {
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier.padding(horizontal = 12.dp),
                        ) {
                            Text(
                                text = "Start order",
                                color = c.onAccent,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }

        // A single card holds either the empty-state hint or the customer rows.
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = c.card,
            border = BorderStroke(1.dp, c.cardBorder),
        ) {
            Column {
                // When top is empty, only this hint appears, because the loop below then draws
                // nothing.
                if (top.isEmpty()) {
                    // Empty-state hint when there are no top customers yet.
                    Text(
                        text = "Pick a customer when you start selling, and your best customers show up here.",
                        color = c.muted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                top.forEachIndexed { idx, customer ->
                    CustomersRowItem(customer, now, false, null)
                    // Dividers go only between rows. With three customers, indices 0 and 1 get a
                    // divider and index 2, the lastIndex, does not.
                    if (idx != top.lastIndex) {
                        HorizontalDivider(
                            color = c.divider,
                            modifier = Modifier.padding(start = 68.dp),
                        )
                    }
                }
            }
        }
    }
}
