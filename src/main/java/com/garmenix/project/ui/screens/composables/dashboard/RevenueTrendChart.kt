/*
 * Draws a dashboard card that charts revenue per calendar day over the last 7 or 30 days, with a
 * header showing the period total and a Week/Month selector. The composable sums each order's
 * totalAmount into the day on which its updatedAt falls. A Canvas then scales those sums against a
 * rounded-up axis maximum from niceMax and draws grid lines, Y labels and sampled X labels. A
 * smoothed line, a gradient fill and dots are revealed left to right through an animated clip.
 * Mode and dropdown state are held in remember, and choosing Month while canViewMonthly is false
 * calls onLockedModeSelected instead of switching.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCompactNumber
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import kotlin.math.pow
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Every order in completedOrders is counted, and orders whose updatedAt is null never land on any
 * day.
 */
@Composable
fun RevenueTrendChart(
    completedOrders: List<OrderDomain>,
    modifier: Modifier = Modifier,
    canViewMonthly: Boolean = true,
    onLockedModeSelected: () -> Unit = {}
) {
    // Theme colours are read here in composition because the Canvas draw lambda is not composable
    // and cannot read MaterialTheme itself.
    val primaryColor = MaterialTheme.colorScheme.primary
    val gridColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f)
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    // One remembered measurer lays out every axis label drawn inside the Canvas.
    val textMeasurer = rememberTextMeasurer()

    // Mode starts at WEEKLY on first composition; plain remember does not keep it across
    // configuration changes.
    var mode by remember { mutableStateOf(ChartMode.WEEKLY) }
    var dropdownExpanded by remember { mutableStateOf(false) }
    // The date is computed once and kept by remember without keys, so the chart window stays
    // anchored to this day for as long as the composable remains in composition.
    val today = remember { OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        // This width test only chooses the chart height, 220dp at or above 600dp and 180dp below.
        val useHorizontalLayout = maxWidth >= 600.dp
        // dayCount drives both the aggregation window and the "Last N days" subtitle.
        val dayCount = if (mode == ChartMode.WEEKLY) 7 else 30

        // ── Aggregate revenue per calendar day ──────────────────────────────────
        val points = remember(completedOrders, today, dayCount) {
            (dayCount - 1 downTo 0).map { daysAgo ->
                val date = today.minus(DatePeriod(days = daysAgo))
                // Each day scans the whole order list, so the work is dayCount times the order
                // count. Dates are compared in the system default time zone, and the enclosing
                // remember recomputes only when the orders, today or dayCount change.
                val revenue = completedOrders
                    .filter { it.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date == date }
                    .sumOf { it.totalAmount }
                // With 7 days, a day three days back on a Monday becomes "Mon". With 30 days, the
                // fifth of March becomes "5 Mar" via monthAbbr. The newest point is always
                // "Today".
                val label = when {
                    daysAgo == 0 -> "Today"
                    dayCount <= 14 -> date.dayOfWeek.name.take(3).lowercase()
                        .replaceFirstChar { it.uppercase() }
                    else -> "${date.day} ${monthAbbr(date.month.ordinal)}"
                }
                // Points run oldest first, so index n - 1 is always today, which the label and dot
                // code rely on.
                label to revenue
            }
        }

        // The list always has dayCount entries, so the 0.0 fallback only covers an empty list.
        // hasData is false when every daily sum is zero or below.
        val maxRevenue = points.maxOfOrNull { it.second } ?: 0.0
        val hasData = maxRevenue > 0.0
        // The total is the sum of the visible days only, and it is shown in the header only when
        // positive.
        val periodTotal = points.sumOf { it.second }

        // revealStarted follows hasData. Going from no data to data animates 0 to 1 over 1400 ms,
        // and losing the data animates back toward 0. Switching mode while data stays present does
        // not replay the reveal, because hasData does not change.
        var revealStarted by remember { mutableStateOf(false) }
        LaunchedEffect(hasData) { revealStarted = hasData }
        val animProgress by animateFloatAsState(
            targetValue = if (revealStarted) 1f else 0f,
            animationSpec = tween(1400, easing = EaseOutCubic),
            label = "revenueTrendAnim"
        )

        Column(Modifier.fillMaxWidth()) {
            // ── Header ───────────────────────────────────────────────────────
            Row(
                Modifier.fillMaxWidth().padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        "Revenue Trend",
                        fontWeight = FontWeight.W700,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Last $dayCount days",
                        color = labelColor,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The total is hidden when it is zero, so an empty period shows only the title
                    // and the selector.
                    if (periodTotal > 0) {
                        Text(
                            "Ksh ${formatCompactNumber(periodTotal)}",
                            color = primaryColor,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    Box {
                        TextButton(onClick = { dropdownExpanded = true }) {
                            Text(
                                when (mode) {
                                    ChartMode.WEEKLY -> "Week"
                                    ChartMode.MONTHLY -> "Month"
                                },
                                color = primaryColor,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Icon(
                                Icons.Default.ArrowDropDown,
                                contentDescription = "Select range",
                                tint = primaryColor
                            )
                        }
                        MoneyDropdownMenu(
                            expanded = dropdownExpanded,
                            onDismiss = { dropdownExpanded = false }) {
                            // Week is always selectable and closes the menu in the same click.
                            MenuOptionItem(
                                "Week",
                                selected = mode == ChartMode.WEEKLY,
                                onClick = {
                                    mode = ChartMode.WEEKLY; dropdownExpanded = false
                                })
                            // The menu closes first either way. When monthly viewing is not
                            // allowed, mode stays unchanged and onLockedModeSelected fires, and
                            // the item is marked locked.
                            MenuOptionItem(
                                "Month",
                                selected = mode == ChartMode.MONTHLY,
                                onClick = {
                                    dropdownExpanded = false
                                    if (canViewMonthly) mode =
                                        ChartMode.MONTHLY else onLockedModeSelected()
                                },
                                locked = !canViewMonthly
                            )
                        }
                    }
                }
            }

            // ── Chart area ───────────────────────────────────────────────────
            val chartHeight = if (useHorizontalLayout) 220.dp else 180.dp
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(chartHeight)
                    .clip(RoundedCornerShape(12.dp))
                    .background(surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // Without positive revenue the Canvas is not composed at all, so the paths below
                // are only built when at least one day has revenue.
                if (!hasData) {
                    Text(
                        "No revenue data for this period",
                        color = labelColor.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // The padding is the room for the labels. Y labels are drawn at negative x
                    // inside the 48dp start padding, and X labels are drawn below h inside the
                    // 38dp bottom padding.
                    Canvas(
                        Modifier
                            .fillMaxSize()
                            .padding(start = 48.dp, top = 16.dp, end = 16.dp, bottom = 38.dp)
                    ) {
                        val w = size.width
                        val h = size.height
                        // n is 7 in weekly mode and 30 in monthly mode, since points always has
                        // dayCount entries.
                        val n = points.size

                        // Nice Y-axis max (round up to a clean number)
                        val yMax = niceMax(maxRevenue)
                        val ySteps = 4

                        // Grid lines + Y labels
                        repeat(ySteps + 1) { i ->
                            val y = h - (i.toFloat() / ySteps) * h
                            // i = 0 is the baseline at y = h with value 0, and i = ySteps is the
                            // top edge at y = 0 with value yMax.
                            val value = yMax * i / ySteps
                            drawLine(
                                gridColor,
                                Offset(0f, y),
                                Offset(w, y),
                                strokeWidth = 1.dp.toPx()
                            )
                            val yLabel = formatCompactNumber(value)
                            val yMeasured = textMeasurer.measure(
                                yLabel,
                                TextStyle(color = labelColor, fontSize = 9.sp)
                            )
                            // Each label ends 6dp left of the plotting area and is centred
                            // vertically on its grid line.
                            drawText(
                                yMeasured,
                                topLeft = Offset(
                                    -(yMeasured.size.width + 6.dp.toPx()),
                                    y - yMeasured.size.height / 2f
                                )
                            )
                        }

                        // Compute X positions and Y positions
                        val xPositions = List(n) { i ->
                            if (n == 1) w / 2f else i.toFloat() / (n - 1) * w
                        }
                        // Revenue is mapped so that yMax reaches the top and zero sits on the
                        // baseline; a day of 2,500 against a yMax of 5,000 lands at h / 2. Because
                        // yMax is never below the peak, the clamp only pulls negative sums up to
                        // the baseline.
                        val yPositions = points.map { (_, rev) ->
                            (h - (rev / yMax * h).toFloat()).coerceIn(0f, h)
                        }

                        // X-axis labels — sample to avoid crowding
                        val labelStep = when {
                            // Seven points label every day. Thirty points label indices 0, 5, 10
                            // and so on up to 25, plus today.
                            n <= 7 -> 1
                            n <= 14 -> 2
                            else -> 5
                        }
                        // The last index is always labelled even when it is off the step, so in
                        // monthly mode labels appear at both 25 and 29.
                        points.forEachIndexed { i, (label, _) ->
                            if (i % labelStep != 0 && i != n - 1) return@forEachIndexed
                            // Today's label is drawn in the primary colour and semi-bold.
                            val isToday = i == n - 1
                            val lbl = textMeasurer.measure(
                                label,
                                TextStyle(
                                    color = if (isToday) primaryColor else labelColor,
                                    fontSize = 9.sp,
                                    fontWeight = if (isToday) FontWeight.SemiBold else FontWeight.Normal
                                )
                            )
                            // Labels are centred under their point and then clamped so the first
                            // and last stay inside the plotting width.
                            val xLbl =
                                (xPositions[i] - lbl.size.width / 2f).coerceIn(0f, w - lbl.size.width)
                            // Labels sit 6dp below the baseline, in the bottom padding.
                            drawText(lbl, topLeft = Offset(xLbl, h + 6.dp.toPx()))
                        }

                        // Clip to animate reveal left→right
                        clipRect(right = w * animProgress) {

                            // Fill
                            val fillPath = Path().apply {
                                // Everything inside the clip, including the fill, line and dots,
                                // shows only up to w * animProgress; at 0.5, the left half is
                                // visible. Grid lines and labels sit outside the clip and appear
                                // at once. The fill starts on the baseline under the first point,
                                // follows the curve and drops back to the baseline before closing.
                                moveTo(xPositions[0], h)
                                lineTo(xPositions[0], yPositions[0])
                                for (i in 1 until n) {
                                    // Both control points share the midpoint x and take the y of
                                    // their own end. For points at x 0 and 100, the controls sit
                                    // at x 50, so the curve leaves and enters each point
                                    // horizontally and never overshoots between neighbours.
                                    val cx = (xPositions[i - 1] + xPositions[i]) / 2f
                                    cubicTo(
                                        cx,
                                        yPositions[i - 1],
                                        cx,
                                        yPositions[i],
                                        xPositions[i],
                                        yPositions[i]
                                    )
                                }
                                lineTo(xPositions.last(), h)
                                close()
                            }
                            // The gradient runs from 28% primary at the top of the area to
                            // transparent at the baseline, so the fill fades toward the axis.
                            drawPath(
                                fillPath,
                                Brush.verticalGradient(
                                    listOf(
                                        primaryColor.copy(alpha = 0.28f),
                                        Color.Transparent
                                    ), 0f, h
                                )
                            )

                            // Line
                            val linePath = Path().apply {
                                // The same curve as the fill is used, but without the baseline
                                // edges, so the stroke traces only the data.
                                moveTo(xPositions[0], yPositions[0])
                                for (i in 1 until n) {
                                    val cx = (xPositions[i - 1] + xPositions[i]) / 2f
                                    cubicTo(
                                        cx,
                                        yPositions[i - 1],
                                        cx,
                                        yPositions[i],
                                        xPositions[i],
                                        yPositions[i]
                                    )
                                }
                            }
                            // Round caps and joins keep the 2dp stroke smooth at the ends and
                            // where segments meet.
                            drawPath(
                                linePath, primaryColor, style = Stroke(
                                    2.dp.toPx(),
                                    cap = StrokeCap.Round,
                                    join = StrokeJoin.Round
                                )
                            )

                            // Dots
                            points.forEachIndexed { i, _ ->
                                val isToday = i == n - 1
                                // Today's dot is drawn larger, a 5dp radius against 3dp for the
                                // other days.
                                val r = if (isToday) 5.dp.toPx() else 3.dp.toPx()
                                drawCircle(
                                    primaryColor,
                                    r,
                                    Offset(xPositions[i], yPositions[i])
                                )
                                // A white circle drawn on top of each coloured dot leaves a ring
                                // of primary colour around it.
                                drawCircle(
                                    Color.White,
                                    if (isToday) 2.5f.dp.toPx() else 1.5f.dp.toPx(),
                                    Offset(xPositions[i], yPositions[i])
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Round up [value] to the next "nice" round number for Y-axis max. */
private fun niceMax(value: Double): Double {
    // Non-positive input returns 100. The chart never reaches this branch, because it only calls
    // niceMax when hasData is true.
    if (value <= 0) return 100.0
    // The magnitude is the largest power of ten not above the value; for 3,400 that is 1,000.
    val magnitude = 10.0.pow(kotlin.math.floor(kotlin.math.log10(value)))
    val normalized = value / magnitude
    // The normalised value falls in [1, 10). For 3.4 the result is 5, giving 5,000; for 7.2 it is
    // 10, giving 10,000. An exact 2,000 stays at 2,000.
    val nice = when {
        normalized <= 1.0 -> 1.0
        normalized <= 2.0 -> 2.0
        normalized <= 5.0 -> 5.0
        else -> 10.0
    }
    return nice * magnitude
}

/** Abbreviated month name (3 letters) for a zero-based month [ordinal]. */
private fun monthAbbr(ordinal: Int): String =
    listOf(
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    )[ordinal]
