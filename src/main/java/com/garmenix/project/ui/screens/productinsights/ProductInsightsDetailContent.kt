/*
 * Renders the detail body for one product: a two-by-two grid of sales figures, a last-sold line, a
 * units chart, an optional stock note, its revenue share and a tappable list of products bought
 * with it. Every figure is read from detail.row, detail.buckets, detail.hourly,
 * detail.revenueShare and detail.pairings. The period supplies the comparison label, today's date
 * and the chart granularity. The semantic colors are looked up once and passed to the helpers that
 * pick tile and note colors. The only way out is a tap on a pairing row, which hands that
 * pairing's productId to onProduct.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightDetail
import com.garmenix.project.ui.screens.productinsights.utils.daysLeftText
import com.garmenix.project.ui.screens.productinsights.utils.lastSoldText
import com.garmenix.project.ui.screens.productinsights.utils.marginColor
import com.garmenix.project.ui.screens.productinsights.utils.marginText
import com.garmenix.project.ui.screens.productinsights.utils.unitsDelta
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.previousRangeText

@Composable
fun ProductInsightsDetailContent(
    detail: ProductInsightDetail,
    period: ResolvedPeriod,
    onProduct: (String) -> Unit,
) {
    val semantic = oraSemanticColors()
    val row = detail.row
    // A null delta leaves the Sold tile without a note, and its note color then falls back to
    // muted.
    val delta = unitsDelta(row.sold, row.previousSold, semantic)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each tile takes weight 1f, so the two share the row width equally. Top alignment
            // keeps the pair level when only the Sold tile carries a note and grows taller.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                ProductInsightsDetailTile(
                    label = "Sold",
                    value = formatQuantity(row.sold),
                    modifier = Modifier.weight(1f),
                    note = delta?.let { "${it.text} vs ${period.previousRangeText}" },
                    noteColor = delta?.color ?: semantic.muted,
                )
                ProductInsightsDetailTile(
                    label = "Revenue",
                    value = formatCurrency(row.revenue),
                    modifier = Modifier.weight(1f),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                ProductInsightsDetailTile(
                    label = "Gross profit",
                    value = formatCurrency(row.profit),
                    modifier = Modifier.weight(1f),
                    valueColor = semantic.positive,
                )
                // Margin is the only tile whose color depends on its own value; the profit tile
                // always uses the positive color.
                ProductInsightsDetailTile(
                    label = "Margin",
                    value = marginText(row.margin),
                    modifier = Modifier.weight(1f),
                    valueColor = marginColor(row.margin, semantic),
                )
            }
        }
        // The helper's text is lowercased so it reads mid-sentence after "Last sold".
        val lastSoldDays = lastSoldText(row.lastSold, period.today).lowercase()
        Text(
            text = "Last sold $lastSoldDays",
            color = semantic.muted,
            fontSize = 13.sp,
        )
        ProductInsightsUnitsChart(
            buckets = detail.buckets,
            hourly = detail.hourly,
            granularity = period.granularity,
        )
        // Copying stock into a local lets the null check smart-cast it for formatQuantity in the
        // title below.
        val stock = row.stock
        // Without a stock figure the whole reorder note is skipped.
        if (stock != null) {
            val reorderText = "Reorder at ${formatQuantity(row.reorderLevel)}"
            // With zero sales there is no pace to project, so the days-left estimate is replaced
            // by a fixed phrase.
            val pace = if (row.sold > 0) {
                "runs out in ${daysLeftText(row.daysLeft).lowercase()} at this pace"
            } else {
                "no sales in this period"
            }
            // needsRestock switches the container and text colors together, so the warning text
            // always sits on the spend container.
            SheetNote(
                text = "$reorderText · $pace",
                containerColor = if (row.needsRestock) {
                    semantic.spendContainer
                } else {
                    semantic.tile
                },
                textColor = if (row.needsRestock) semantic.warningText else semantic.text,
                title = "${formatQuantity(stock)} in stock",
            )
        }
        // A null share shows "No revenue in this period" rather than a percentage. Otherwise the
        // share is formatted with zero decimal places.
        val revenueShare = detail.revenueShare
        Text(
            text = revenueShare?.let { "${formatDecimal(it, 0)}% of revenue in this period" }
                ?: "No revenue in this period",
            color = semantic.muted,
            fontSize = 13.sp,
        )
        // The "Often bought with" section, header included, appears only when there is at least
        // one pairing.
        if (detail.pairings.isNotEmpty()) {
            Column {
                Text(
                    text = "OFTEN BOUGHT WITH",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = semantic.muted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.06.em,
                )
                // A divider is drawn above every row, so the first row is also separated from the
                // header.
                detail.pairings.forEach { pairing ->
                    HorizontalDivider(color = semantic.divider, thickness = 0.5.dp)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(role = Role.Button) { onProduct(pairing.productId) }
                            .padding(vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The name takes the width left over after the count text and is kept to a
                        // single line.
                        Text(
                            text = pairing.name,
                            modifier = Modifier.weight(1f),
                            color = semantic.accent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                        // Only a count of exactly 1 uses the singular, so 1 gives "Bought together
                        // 1 time" and 0 or 3 give "times".
                        Text(
                            text = "Bought together ${pairing.count} ${if (pairing.count == 1) "time" else "times"}",
                            color = semantic.muted,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}
