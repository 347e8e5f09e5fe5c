/*
 * Shows a clickable "Best sellers" column with one row each for today, this week and this month,
 * all taken from one insights model. A private row helper shows a best seller as name and Ksh
 * revenue, or a placeholder when that period has none. Tapping anywhere calls
 * onProductInsightsClick.
 */
package com.garmenix.project.ui.screens.composables.dashboard.panels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.dashboard.models.BestProductInsight
import com.garmenix.project.ui.screens.composables.dashboard.models.ProductPerformanceInsights

/**
 * The best seller of today, this week and this month; a tap opens Product insights. [stacked]
 * shows the rows with more room between them.
 */
@Composable
fun ProductPerformancePanel(
    modifier: Modifier = Modifier,
    insights: ProductPerformanceInsights,
    stacked: Boolean,
    onProductInsightsClick: () -> Unit,
) {
    // clickable comes before padding, so the margin is tappable too; stacked only widens the gap
    // between rows from 6dp to 10dp.
    Column(
        modifier = modifier.clickable(onClick = onProductInsightsClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(if (stacked) 10.dp else 6.dp),
    ) {
        Text("Best sellers", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        BestRow("Today", insights.today)
        BestRow("This week", insights.week)
        BestRow("This month", insights.month)
    }
}

/**
 * A null insight stands for a period with no sale and shows "No sales yet"; otherwise the text is
 * the name, a middle dot, then "Ksh" and the revenue formatted by formatCurrency.
 */
@Composable
private fun BestRow(period: String, best: BestProductInsight?) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(period, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Weight 1 together with one line and an ellipsis keeps a long product name from pushing
        // the row past the panel's width.
        Text(
            text = best?.let { "${it.name} · Ksh ${formatCurrency(it.revenue)}" } ?: "No sales yet",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
    }
}
