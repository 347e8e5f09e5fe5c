/*
 * Renders the product insights summary card from a report and a resolved period: a best-seller
 * section on top, then a two-by-two grid of attention tiles. The comparison label built from the
 * previous range is shared by the best-seller delta line and the products-sold tile. Clicking the
 * best seller passes its id to onBestSellerClick, and each tile passes its own
 * ProductInsightsAttention value to onAttention. Whenever a list is empty or a delta is null,
 * fixed fallback text is shown.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.InsightStatTile
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsAttention
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.utils.countDelta
import com.garmenix.project.ui.screens.productinsights.utils.daysLeftText
import com.garmenix.project.ui.screens.productinsights.utils.lastSoldText
import com.garmenix.project.ui.screens.productinsights.utils.marginText
import com.garmenix.project.ui.screens.productinsights.utils.unitsDelta
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.previousRangeText

@Composable
fun ProductInsightsSummaryCard(
    report: ProductInsightsReport,
    period: ResolvedPeriod,
    onBestSellerClick: (String) -> Unit,
    onAttention: (ProductInsightsAttention) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    // Built once and reused in two places, so both comparisons name the same previous range.
    val vs = "vs ${period.previousRangeText}"
    // Held in a local val so the else branch below can use best as non-null through a smart cast.
    val best = report.bestSeller

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // The best-seller column below gets a clickable modifier only when best is non-null.
        // Otherwise it adds a plain Modifier, so the empty state is neither tappable nor announced
        // as a button.
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            //  Best seller
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(best?.let { item -> Modifier.clickable(
                        onClickLabel = "Open best seller",
                        role = Role.Button) { onBestSellerClick(item.id) } } ?: Modifier),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        "BEST SELLER",
                        color = colors.muted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.06.em
                    )
                    // With no best seller, only the label and this message are shown, and the
                    // click callback can never fire.
                    if (best == null) {
                        Text("No sales in this period yet.", color = colors.muted, fontSize = 15.sp)
                    } else {
                        Text(
                            best.name,
                            color = colors.text,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 30.sp
                        )
                        // Units, revenue and margin share one line in the mono font, joined by
                        // middle dots.
                        Text(
                            "${formatQuantity(best.sold)} sold · ${formatCurrency(best.revenue)} · ${marginText(best.margin)} margin",
                            color = colors.text,
                            fontSize = 13.sp,
                            fontFamily = oraMonoFontFamily(),
                        )
                        // When unitsDelta returns null, the line shows only the comparison label
                        // in muted color. Otherwise the delta text comes before the label and the
                        // delta's own color is used.
                        val delta = unitsDelta(best.sold, best.previousSold, colors)
                        Text(
                            text = if (delta != null) "${delta.text} $vs" else vs,
                            color = delta?.color ?: colors.muted,
                            fontSize = 13.sp,
                        )
                        // Shown only when the report carries a previous best-seller name.
                        report.previousBestSellerName?.let { previousBestSeller ->
                            Text(
                                text = "Best seller ${period.previousRangeText}: $previousBestSeller",
                                color = colors.muted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }

            //  Attention tiles
            val restock = report.restock.firstOrNull()
            // Each tile's example row is the first element of its list, so the report's ordering
            // decides which product is named; an empty list gives null and the fallback text.
            val lowMargin = report.lowMargins.firstOrNull()
            // Rows that never sold map to Long.MIN_VALUE, so they win over any dated row. For
            // example, a null lastSold beats one sold 40 days ago, and with only dated rows the
            // oldest date is picked. An empty list gives null, which shows "Everything is
            // selling".
            val stale = report.slow.minByOrNull { row -> row.lastSold?.toEpochDays() ?: Long.MIN_VALUE }
            // A null result makes the products-sold tile show "In your catalog" instead of a
            // comparison.
            val soldDelta = countDelta(report.sold.size, report.previousProductsSold, colors)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Arguments are passed by position; the fourth is true only for this tile and
                    // only when a restock row exists, while every other tile passes false.
                    InsightStatTile(
                        "Running low",
                        "${report.restock.size}",
                        restock?.let { "${it.name} · ${daysLeftText(it.daysLeft).lowercase()}" } ?: "Nothing low",
                        restock != null,
                        { onAttention(ProductInsightsAttention.RESTOCK) },
                        Modifier.weight(1f))
                    // The fallback text is a fixed string and is not computed from any threshold
                    // in this code.
                    InsightStatTile(
                        "Low margins",
                        "${report.lowMargins.size}",
                        lowMargin?.let { "${it.name} at ${marginText(it.margin)}" } ?: "All above 25%",
                        false,
                        { onAttention(ProductInsightsAttention.LOW_MARGIN) },
                        Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    InsightStatTile(
                        "Not moving",
                        "${report.slow.size}",
                        stale?.let {
                            // The null check picks the never-sold wording. In the else branch,
                            // lastSold is smart-cast to non-null and formatted against
                            // period.today, then lowercased to fit mid-sentence.
                            if (it.lastSold == null) "${it.name}, never sold"
                            else "${it.name}, last sold ${lastSoldText(it.lastSold, period.today).lowercase()}"
                        } ?: "Everything is selling",
                        false,
                        { onAttention(ProductInsightsAttention.SLOW) },
                        Modifier.weight(1f),
                    )
                    // The value reads as a ratio, for example "12 of 40" when 12 of 40 catalog
                    // products sold.
                    InsightStatTile(
                        "Products sold",
                        "${report.sold.size} of ${report.catalogCount}",
                        soldDelta?.let { "${it.text} $vs" } ?: "In your catalog",
                        false,
                        { onAttention(ProductInsightsAttention.PRODUCTS_SOLD) },
                        Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
