/*
 * Builds a "Needs attention" panel from a product insights report, with one card for each
 * non-empty list among restock, low-margin and slow products. Each card is first built as an
 * AttentionGroup in a fixed order: restock, then low margin, then slow. The layout step then draws
 * every group the same way: a coloured dot, a title and summary, up to three product rows, and a
 * call-to-action button. Tapping a row passes the product id to onProduct. The button passes the
 * group's attention kind to onAttention. The composable keeps no state of its own.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsAttention
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.utils.daysLeftText
import com.garmenix.project.ui.screens.productinsights.utils.insightWarningBar
import com.garmenix.project.ui.screens.productinsights.utils.marginColor
import com.garmenix.project.ui.screens.productinsights.utils.marginText
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ColumnScope.ProductInsightsAttentionPanel(
    report: ProductInsightsReport,
    onAttention: (ProductInsightsAttention) -> Unit,
    onProduct: (String) -> Unit,
) {
    val colors = oraSemanticColors()
    // A group is added only for a list that has entries, so the panel shows between zero and three
    // cards, always in the same relative order.
    val groups = buildList {
        if (report.restock.isNotEmpty()) {
            // take(3) caps the rows at three, while the summary and the button text still count
            // the whole list.
            val shown = report.restock.take(3)
            // The summary names the first restock entry, so the list's own order decides which
            // product is called out. first() cannot throw here because the list was just checked
            // to be non-empty.
            val worst = report.restock.first()
            // The product count is appended only when there is more than one entry. A single-entry
            // list yields just the name and the time left.
            add(
                AttentionGroup(
                    attention = ProductInsightsAttention.RESTOCK,
                    title = "Running low",
                    body = "${worst.name} runs out in ${daysLeftText(worst.daysLeft).lowercase()}" +
                        if (report.restock.size > 1) " · ${report.restock.size} products" else "",
                    dot = colors.spend,
                    items = shown.map { it to ("${daysLeftText(it.daysLeft)} left" to colors.spend) },
                    cta = "See all ${report.restock.size} in Restock",
                ),
            )
        }
        // The wording follows the list size: one entry reads "1 product under 25%", and four
        // entries read "4 products under 25%".
        if (report.lowMargins.isNotEmpty()) {
            val shown = report.lowMargins.take(3)
            val lowest = report.lowMargins.first()
            // The dot uses a fixed warning colour, but each row's value is coloured by
            // marginColor, so rows in this card can differ in colour.
            add(
                AttentionGroup(
                    attention = ProductInsightsAttention.LOW_MARGIN,
                    title = "Low margins",
                    body = "${report.lowMargins.size} " +
                        "${if (report.lowMargins.size == 1) "product" else "products"} under 25%" +
                        " · lowest ${lowest.name} at ${marginText(lowest.margin)}",
                    dot = insightWarningBar,
                    items = shown.map { it to (marginText(it.margin) to marginColor(it.margin, colors)) },
                    cta = "Sort products by lowest margin",
                ),
            )
        }
        // The summary uses the report-level slowStockValue rather than adding up the rows shown,
        // so with five slow products the figure can differ from the sum of the three visible rows.
        if (report.slow.isNotEmpty()) {
            val shown = report.slow.take(3)
            add(
                AttentionGroup(
                    attention = ProductInsightsAttention.SLOW,
                    title = "Not moving",
                    body = "${report.slow.size} " +
                        "${if (report.slow.size == 1) "product" else "products"}" +
                        " · ${formatCurrency(report.slowStockValue)} tied up in stock",
                    dot = colors.caption,
                    items = shown.map { it to (formatCurrency(it.stockValue) to colors.text) },
                    cta = "See all ${report.slow.size} in Slow",
                ),
            )
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            "Needs attention",
            color = colors.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 26.sp,
        )
        Text(
            "Select a product for its details",
            color = colors.muted,
            fontSize = 13.sp,
        )
    }

    // The fallback line appears only when all three lists are empty. The header above it still
    // shows.
    if (groups.isEmpty()) {
        Text("Nothing needs attention in this period.", color = colors.muted, fontSize = 14.sp)
    }

    groups.forEach { group ->
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder),
        ) {
            // The bottom padding is kept small because the text button closes each card.
            Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 4.dp)) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The 6dp top padding moves the 8dp dot down so it lines up with the title's
                    // first line instead of the card's top edge.
                    Box(
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .size(8.dp)
                            .background(group.dot, CircleShape),
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(group.title, color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(group.body, color = colors.muted, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                }
                // The 18dp start inset equals the 8dp dot plus the 10dp gap, so product rows line
                // up with the title text.
                Column(modifier = Modifier.padding(start = 18.dp, top = 8.dp)) {
                    // Each entry splits into the product row and a (text, colour) pair. A divider
                    // comes before every row, including the first, which separates the rows from
                    // the summary.
                    group.items.forEach { (row, value) ->
                        HorizontalDivider(thickness = 0.5.dp, color = colors.divider)
                        // clickable comes before padding, so the touch area includes the 8dp
                        // vertical padding. The button role tells accessibility services that the
                        // row is an action.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(role = Role.Button) { onProduct(row.id) }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The name takes all spare width and is held to one line, which keeps
                            // the value at the row's end.
                            Text(
                                row.name,
                                color = colors.text,
                                fontSize = 13.sp,
                                maxLines = 1,
                                modifier = Modifier.weight(1f),
                            )
                            // The monospaced font keeps digits the same width from row to row.
                            Text(
                                value.first,
                                color = value.second,
                                fontSize = 13.sp,
                                fontFamily = oraMonoFontFamily(),
                            )
                        }
                    }
                }
                // The button sends the group's attention kind, not a product. The caller decides
                // what that leads to, while the label text promises the full Restock or Slow list,
                // or a sort by lowest margin.
                TextButton(
                    onClick = { onAttention(group.attention) },
                    modifier = Modifier.padding(start = 6.dp),
                ) {
                    Text(
                        group.cta,
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
