/*
 * Renders the dashboard's grid of sales, profit, orders and expenses cards. StatSection reads its
 * own width, picks two or four columns and compact or full money formatting, then lays out the
 * cards row by row. Each card is built by DashboardSummaryCard. That card stacks a title row, an
 * auto-shrinking StatValue and a fixed-height footer. The footer holds either a StatTrendBadge or
 * a subtitle. The expenses card is also tagged as an onboarding tour target.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCompactNumber
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatPercentage
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_EXPENSES_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget
import com.garmenix.project.ui.theme.OraTheme
import com.garmenix.project.ui.theme.oraMonoFontFamily

import kotlin.math.abs

/**
 * Dashboard summary stat grid. Four equal-weight cards that reflow 4-up / 2-up
 * on width and compact their amounts on very narrow phones.
 */
@Composable
fun StatSection(
    totalSales: Double,
    totalOrderCount: Int,
    totalProfit: Double,
    totalExpenses: Double,
    hasCostData: Boolean = true,
    salesTrend: Float? = null,
    ordersTrend: Float? = null,
    profitTrend: Float? = null,
    onSalesClick: () -> Unit = {},
    onProfitClick: () -> Unit = {},
    onOrdersClick: () -> Unit = {},
    onExpensesClick: () -> Unit = {},
) {
    // BoxWithConstraints exposes maxWidth, which drives both the column count and the amount
    // format below; fillMaxWidth makes that the parent's full width.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // For example, at 1000dp all four cards sit in one row, while at 800dp they split into two
        // rows of two.
        val columns = if (maxWidth >= 1000.dp) 4 else 2
        // The two thresholds are independent, so 600dp to 999dp gets two columns with full
        // currency, and anything narrower gets two columns with compact numbers.
        val compactAmounts = maxWidth < 600.dp

        // Captures compactAmounts, so all three money cards switch format together; the order
        // count skips it because it is shown with plain toString.
        fun money(amount: Double) =
            if (compactAmounts) formatCompactNumber(amount) else formatCurrency(amount)

        // Cards are lambdas taking a Modifier so the Row below can hand each one a weight, which
        // only exists inside RowScope. List order is display order. The profit card turns orange
        // instead of blue when hasCostData is false. The expenses card shows "None recorded" only
        // when the total is exactly 0.0.
        val cards = listOf<@Composable (Modifier) -> Unit>(
            { salesModifier ->
                DashboardSummaryCard(
                    icon = Icons.Default.AttachMoney,
                    title = "Total Sales",
                    value = money(totalSales),
                    currency = "Ksh",
                    color = Color(0xFF4CAF50),
                    trend = salesTrend,
                    onClick = onSalesClick,
                    modifier = salesModifier,
                )
            },
            { profitModifier ->
                DashboardSummaryCard(
                    icon = Icons.AutoMirrored.Filled.TrendingUp,
                    title = "Total Profit",
                    value = money(totalProfit),
                    currency = "Ksh",
                    color = if (hasCostData) Color(0xFF2196F3) else Color(0xFFFF9800),
                    trend = profitTrend,
                    onClick = onProfitClick,
                    modifier = profitModifier,
                )
            },
            { ordersModifier ->
                DashboardSummaryCard(
                    icon = Icons.Default.ShoppingCart,
                    title = "Orders Today",
                    value = totalOrderCount.toString(),
                    color = MaterialTheme.colorScheme.primary,
                    trend = ordersTrend,
                    onClick = onOrdersClick,
                    modifier = ordersModifier,
                )
            },
            { expensesModifier ->
                DashboardSummaryCard(
                    icon = Icons.Default.Receipt,
                    title = "Total Expenses",
                    value = money(totalExpenses),
                    currency = "Ksh",
                    color = OraTheme.error,
                    subtitle = if (totalExpenses == 0.0) "None recorded" else null,
                    onClick = onExpensesClick,
                    modifier = expensesModifier.tourTarget(DASHBOARD_EXPENSES_TARGET),
                )
            },
        )

        // The 12dp vertical gap between rows matches the 12dp horizontal gap between cards.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // chunked(columns) turns the four cards into one row of four or two rows of two; a
            // list length not divisible by columns would leave a shorter final row whose cards
            // still split that row's full width.
            cards.chunked(columns).forEach { rowCards ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    // Pin the cards to the top of their row.
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives every card in a row an equal share of the width left after
                    // the spacing, so card widths never depend on their content.
                    rowCards.forEach { card -> card(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * A clickable tinted tile whose background is the accent color at 10% alpha. All four elevations
 * are zero, so pressing or hovering changes no shadow. The caller's modifier carries the width and
 * any tour tag.
 */
@Composable
fun DashboardSummaryCard(
    icon: ImageVector,
    title: String,
    value: String,
    color: Color,
    modifier: Modifier,
    currency: String? = null,
    trend: Float? = null,
    subtitle: String? = null,
    onClick: () -> Unit = {},
) {
    // Passing onClick to Card makes the whole surface the click target, not just the text.
    Card(
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f)),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
        ),
        onClick = onClick,
        modifier = modifier,
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) lets the title take whatever width the 22dp icon leaves and
                // ellipsize, rather than pushing the icon off the card.
                Text(
                    text = title,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The icon is decorative, so it has no content description; its tint is a softer
                // version of the card color.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = color.copy(alpha = 0.65f),
                    modifier = Modifier.size(22.dp),
                )
            }

            // The value line is the only part that can shrink, so long amounts stay on one line.
            StatValue(currency, value, color)

            // Always occupy one line so every card stays the same height
            // whether it carries a trend badge, a subtitle or nothing at all.
            Box(modifier = Modifier.heightIn(min = 18.dp), contentAlignment = Alignment.CenterStart) {
                // A trend takes priority over a subtitle; with neither, the box stays empty but
                // keeps its 18dp minimum height.
                when {
                    trend != null -> StatTrendBadge(trend)
                    subtitle != null -> Text(
                        text = subtitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
private fun StatValue(currency: String?, value: String, color: Color) {
    // Starts from titleLarge, and its font size also becomes the upper bound for auto-sizing
    // below.
    val baseStyle = MaterialTheme.typography.titleLarge.copy(
        color = color,
        fontWeight = FontWeight.Bold,
        // Monospace keeps digits fixed-width.
        fontFamily = oraMonoFontFamily(),
    )
    // The currency code is drawn at 0.65em and semi-bold, followed by a space, so a value reads
    // like "Ksh 12,000" with a smaller prefix; a null currency yields only the value.
    val text = buildAnnotatedString {
        if (currency != null) {
            withStyle(SpanStyle(fontSize = 0.65.em, fontWeight = FontWeight.SemiBold)) {
                append(currency)
            }
            append(" ")
        }
        append(value)
    }
    // BasicText is used instead of Text for its autoSize support. StepBased tries sizes from the
    // titleLarge size down to 14sp and keeps the largest that fits on one line.
    BasicText(
        text = text,
        style = baseStyle,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            minFontSize = 14.sp,
            maxFontSize = baseStyle.fontSize,
        ),
    )
}

@Composable
private fun StatTrendBadge(trend: Float) {
    // Only an exact zero shows "No change"; a tiny nonzero trend such as 0.01 still gets an arrow
    // and a sign.
    if (trend == 0f) {
        Text(
            text = "No change",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
        )
        return
    }
    // Any trend above zero counts as up; everything else that reaches this line is treated as
    // down.
    val isUp = trend > 0f
    val trendColor = if (isUp) Color(0xFF4CAF50) else Color(0xFFF44336)
    val trendIcon = if (isUp) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown
    // The sign is added by hand because the number is formatted from abs(trend). For example,
    // -3.25 becomes "-" followed by formatPercentage(3.25, 1).
    val sign = if (isUp) "+" else "-"
    val formatted = formatPercentage(abs(trend).toDouble(), 1)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The icon is sized at 13dp so the arrow fits the 18dp footer line alongside the label.
        Icon(
            imageVector = trendIcon,
            contentDescription = null,
            tint = trendColor,
            modifier = Modifier.size(13.dp),
        )
        // Monospace matches StatValue, so percentages of equal length occupy equal width across
        // cards.
        Text(
            text = "$sign$formatted",
            style = MaterialTheme.typography.labelSmall,
            color = trendColor,
            fontWeight = FontWeight.SemiBold,
            fontFamily = oraMonoFontFamily(),
        )
    }
}
