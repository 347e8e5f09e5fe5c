/*
 * Draws a card of bars showing units sold per bucket, with a title, a best-bucket summary and
 * first/middle/last axis labels. Bar heights are scaled against the largest bucket's units. The
 * best bucket is drawn in the accent colour. The title and summary strings are built once and
 * reused by both the visible header and the chart's accessibility description.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.utils.PeriodGranularity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.productinsights.models.ProductUnitsBucket
import com.garmenix.project.ui.theme.oraSemanticColors

/** Compact units-sold distribution across the reporting range (hour, day, or month buckets). */
@Composable
fun ProductInsightsUnitsChart(
    buckets: List<ProductUnitsBucket>,
    hourly: Boolean,
    granularity: PeriodGranularity,
) {
    val colors = oraSemanticColors()
    // Stays 0 when the list is empty, which later forces every bar fraction to 0 instead of
    // dividing by zero.
    val maxUnits = (buckets.maxOfOrNull { it.units } ?: 0.0).toFloat()
    // Null when the list is empty or every bucket has zero units; on a tie the first maximal
    // bucket wins.
    val bestBucket = buckets.maxByOrNull { it.units }?.takeIf { it.units > 0 }
    // The hourly flag overrides granularity, so an hourly chart reads "Units by hour" even when
    // granularity is MONTH.
    val chartTitle = when {
        hourly -> "Units by hour"
        granularity == PeriodGranularity.MONTH -> "Units by month"
        else -> "Units by day"
    }
    // The noun follows the same precedence as the title, so title and summary always describe the
    // same bucket kind.
    val bestCopy = if (bestBucket != null) {
        val noun = when {
            hourly -> "Busiest hour"
            granularity == PeriodGranularity.MONTH -> "Best month"
            else -> "Best day"
        }
        "$noun: ${bestBucket.label} (${bestBucket.units.formatQuantity()} sold)"
    } else {
        "No sales in this period"
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.divider),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = chartTitle,
                    modifier = Modifier.weight(1f),
                    color = colors.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = bestCopy,
                    color = colors.muted,
                    fontSize = 12.sp,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .semantics {
                        // Screen readers get one summary for the whole bar row rather than one
                        // entry per bar.
                        contentDescription = "$chartTitle. $bestCopy"
                    },
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                buckets.forEach { bucket ->
                    val fraction = if (maxUnits > 0f) {
                        bucket.units.toFloat() / maxUnits
                    } else {
                        0f
                    }
                    // A small nonzero bucket stays visible: 1 of 100 gives 0.01, raised to 0.06,
                    // and a zero bucket still shows a 0.02 stub.
                    val barHeight = fraction.coerceAtLeast(if (bucket.units > 0) 0.06f else 0.02f)
                    // Compared with ==, so no bar is highlighted when bestBucket is null.
                    val isBest = bucket == bestBucket
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(barHeight)
                            .background(
                                color = if (isBest) colors.accent else colors.accentContainer,
                                shape = RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp),
                            ),
                    )
                }
            }
            // With one bucket, the same label appears in all three positions.
            if (buckets.isNotEmpty()) {
                Row {
                    Text(
                        text = buckets.first().label,
                        modifier = Modifier.weight(1f),
                        color = colors.muted,
                        fontSize = 10.sp,
                    )
                    // Has no weight, so it sits between the two weighted side labels; for 24
                    // buckets it shows index 12.
                    Text(
                        text = buckets[buckets.size / 2].label,
                        color = colors.muted,
                        fontSize = 10.sp,
                    )
                    Text(
                        text = buckets.last().label,
                        modifier = Modifier.weight(1f),
                        color = colors.muted,
                        fontSize = 10.sp,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}
