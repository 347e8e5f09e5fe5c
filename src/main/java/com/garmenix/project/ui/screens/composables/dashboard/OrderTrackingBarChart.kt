package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.composables.dashboard.utils.buildMonthlyGroups
import com.garmenix.project.ui.screens.composables.dashboard.utils.buildWeeklyGroups
import kotlin.math.ceil

/**
 * Draws a summary of order progress. Orders are grouped by week or month, each group is drawn as a
 * pair of bars (completed and active), stat pills show the totals above the chart, and a legend
 * below it repeats the bar colours. Each group supplies the `completed` and `active` counts and
 * the `label` used under its bars.
 */
@Composable
fun OrderTrackingChart(
    orders: List<OrderDomain>,
    modifier: Modifier = Modifier,
    chartMode: ChartMode
) {
    val completedColor  = MaterialTheme.colorScheme.primary
    val inProgressColor = MaterialTheme.colorScheme.secondary
    val gridColor       = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)
    val labelColor      = MaterialTheme.colorScheme.onSurfaceVariant
    val chartBackground = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)

    // Grouping reruns only when `orders` or `chartMode` changes. Otherwise recompositions reuse
    // the cached list, which also keeps `groups` stable as the key for the animation below.
    val groups = remember(orders, chartMode) {
        when (chartMode) {
            ChartMode.WEEKLY -> buildWeeklyGroups(orders)
            ChartMode.MONTHLY -> buildMonthlyGroups(orders)
        }
    }

    // The totals are summed across every group, so both pills share one denominator. For example,
    // 12 completed and 8 active give each pill a total of 20.
    val totalCompleted  = groups.sumOf { it.completed }
    val totalInProgress = groups.sumOf { it.active }
    val totalOrders     = totalCompleted + totalInProgress

    // The animation restarts whenever `groups` changes. It snaps back to 0 and then eases to 1
    // over 900 ms, so the bars regrow from the baseline after each data or mode switch. Reading
    // `barAnim.value` during composition redraws the chart on every animation frame.
    val barAnim = remember { Animatable(0f) }
    LaunchedEffect(groups) {
        barAnim.snapTo(0f)
        barAnim.animateTo(1f, animationSpec = tween(900, easing = EaseOutCubic))
    }
    val animProgress = barAnim.value

    // `rawMax` is the tallest single bar across all groups, held to at least 1. With no groups it
    // falls back to 1. `yMax` rounds this up to 5, 10 or the next multiple of 5: 3 gives 5, 7
    // gives 10, and 23 gives ceil(4.6) × 5 = 25. The result is always a multiple of 5.
    val rawMax = groups.maxOfOrNull { maxOf(it.completed, it.active) }?.coerceAtLeast(1) ?: 1
    val yMax   = when {
        rawMax <= 5  -> 5
        rawMax <= 10 -> 10
        else         -> (ceil(rawMax.toDouble() / 5).toInt()) * 5
    }

    Column(modifier = modifier.fillMaxWidth()) {

        // ── Stat pills ────────────────────────────────────────────────────────
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment     = Alignment.Top
        ) {
            StatPill(
                modifier = Modifier.weight(1f),
                label    = "Completed",
                count    = totalCompleted,
                total    = totalOrders,
                color    = completedColor
            )
            StatPill(
                modifier = Modifier.weight(1f),
                label    = "Active",
                count    = totalInProgress,
                total    = totalOrders,
                color    = inProgressColor
            )
        }

        // ── Chart ─────────────────────────────────────────────────────────────
        val textMeasurer = rememberTextMeasurer()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(chartBackground)
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 40.dp, top = 16.dp, end = 16.dp, bottom = 40.dp)
            ) {
                // Because `yMax` is a multiple of 5, `yStep` is a whole number. For example, yMax
                // 25 gives steps of 5 and labels 5, 10, 15, 20 and 25, so the `toInt()` below
                // loses nothing.
                val w          = size.width
                val h          = size.height
                val gridLines  = 5
                val yStep      = yMax.toFloat() / gridLines

                // Grid lines with Y-axis labels
                for (i in 0..gridLines) {
                    // At i = 0 the line sits at the bottom (y = h), and at i = 5 it sits at the
                    // top (y = 0). Only the baseline is solid; the other lines are dashed, 8 px on
                    // and 6 px off.
                    val y   = h - (i.toFloat() / gridLines) * h
                    val num = (yStep * i).toInt()
                    drawLine(
                        color       = gridColor,
                        start       = Offset(0f, y),
                        end         = Offset(w, y),
                        strokeWidth = 1f,
                        pathEffect  = if (i == 0) null
                        else PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
                    )
                    // The baseline gets no label. Each other label is drawn with its right edge 6
                    // px left of the plot and its centre on its grid line, so it falls inside the
                    // Canvas's 40 dp start padding.
                    if (i > 0) {
                        val layout = textMeasurer.measure(
                            text  = num.toString(),
                            style = TextStyle(color = labelColor, fontSize = 11.sp, fontWeight = FontWeight.Normal)
                        )
                        drawText(
                            layout,
                            topLeft = Offset(-layout.size.width - 6f, y - layout.size.height / 2f)
                        )
                    }
                }

                // Each group gets an equal slot, with 8% padding on each side. The remaining width
                // is split between two bars, less 3 px each for the gap. For example, a 100 px
                // slot has pad 8 and inner width 84, so barW is 39. Bar 0 then starts at gx and
                // bar 1 at gx + 42. With an empty list the loop never runs, so only the grid is
                // drawn.
                val groupCount = groups.size
                val groupW     = w / groupCount
                val barCount   = 2
                val pad        = groupW * 0.08f
                val barW       = (groupW - pad * 2f) / barCount - 3f
                val cr         = 4.dp.toPx()

                groups.forEachIndexed { gi, group ->
                    val gx = gi * groupW + pad

                    // Bar height is the value's share of `yMax`, scaled by the animation progress
                    // and measured up from the bottom. For example, a value of 10 with yMax 25, h
                    // 400 and full progress gives a ratio of 0.4 and a height of 160, so the bar's
                    // top is at y = 240.
                    fun drawBar(index: Int, rawValue: Int, color: Color) {
                        val ratio = (rawValue.toFloat() / yMax) * animProgress
                        val barH  = h * ratio
                        val bx    = gx + index * (barW + 3f)
                        val by2   = h - barH

                        // A zero count, or any bar at the very start of the animation, falls to
                        // the else branch. That branch draws a faint 3 px strip at the baseline
                        // instead of a filled bar.
                        if (barH > 0f) {
                            drawRoundRect(
                                color        = color,
                                topLeft      = Offset(bx, by2),
                                size         = Size(barW, barH),
                                cornerRadius = CornerRadius(cr, cr)
                            )
                        } else {
                            // Ghost bar so the column is never invisible
                            drawRoundRect(
                                color        = color.copy(alpha = 0.2f),
                                topLeft      = Offset(bx, h - 3f),
                                size         = Size(barW, 3f),
                                cornerRadius = CornerRadius(cr, cr)
                            )
                        }
                    }

                    // Draw the two bars for this group
                    drawBar(index = 0, rawValue = group.completed, color = completedColor)
                    // Index 1 places the active bar one bar width plus 3 px to the right of the
                    // completed bar.
                    drawBar(index = 1, rawValue = group.active, color = inProgressColor)

                    // X-axis label
                    val xLabel = group.label
                    // The label is centred on the group's inner width (the slot minus both pads),
                    // not on the full slot. It sits 8 px below the plot, inside the bottom
                    // padding.
                    val lbl = textMeasurer.measure(
                        text  = xLabel,
                        style = TextStyle(color = labelColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    )
                    drawText(
                        lbl,
                        topLeft = Offset(
                            gx + (groupW - pad * 2) / 2f - lbl.size.width / 2f,
                            h + 8f
                        )
                    )
                }
            }
        }

        // ── Legend ────────────────────────────────────────────────────────────
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // The legend uses the same colours as the bars, so it must be kept in step with the
            // two `drawBar` calls.
            LegendDot("Completed", completedColor)
            Spacer(modifier = Modifier.width(20.dp))
            LegendDot("Active", inProgressColor)
        }
    }
}

/**
 * Shows one total with its colour, and shows "/ total" only when `total` is positive. This hides a
 * "/ 0" when there are no orders.
 */
@Composable
fun StatPill(
    label: String,
    count: Int,
    total: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Animate changes to the count number
    val animCount by animateIntAsState(
        targetValue   = count,
        animationSpec = tween(800, easing = EaseOutCubic),
        label         = "count"
    )

    // The pill's background is its own colour at 8% alpha, with the same colour at full strength
    // on the dot.
    Row(
        modifier              = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Colour dot
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(RoundedCornerShape(50))
                .background(color)
        )

        Column {
            Row(
                verticalAlignment     = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // The displayed number is the animated count, so when `count` changes it counts
                // toward the new value over 800 ms.
                Text(
                    text       = animCount.toString(),
                    color      = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style      = MaterialTheme.typography.titleMedium
                )
                if (total > 0) {
                    Text(
                        text  = "/ $total",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Text(
                text  = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * A coloured dot followed by its label, used for each series in the legend.
 */
@Composable
private fun LegendDot(label: String, color: Color) {
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(RoundedCornerShape(50))
                .background(color)
        )
        Text(
            text       = label,
            color      = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize   = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
