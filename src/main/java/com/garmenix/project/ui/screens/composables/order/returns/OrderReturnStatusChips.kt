/*
 * Renders an order return summary's status labels as a wrapping row of pill-shaped chips, or emits
 * nothing when the summary is null or yields no labels. Each chip's background and text colours
 * come from the semantic palette, chosen per label by a case-insensitive "refund" match.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.OrderReturnSummary
import com.garmenix.project.domain.utils.statusLabels
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun OrderReturnStatusChips(summary: OrderReturnSummary?, modifier: Modifier = Modifier) {
    // A null summary gives an empty list, so both cases end at the same guard.
    val labels = summary?.statusLabels().orEmpty()
    // Returning early keeps an empty FlowRow and its modifier's padding or size out of the layout.
    if (labels.isEmpty()) return

    val colors = oraSemanticColors()
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Labels keep their list order, and a duplicate label is drawn as a second chip.
        labels.forEach { label ->
            // Refund-related labels use the spend palette, everything else the warning palette
            val isRefund = label.contains("refund", ignoreCase = true)
            // The 999.dp corner radius turns any chip into a full pill. Single-line, non-wrapping
            // text keeps each chip whole, so FlowRow wraps whole chips onto new rows instead.
            Text(
                text = label,
                modifier = Modifier
                    .background(
                        color = if (isRefund) colors.spendContainer else colors.warningContainer,
                        shape = RoundedCornerShape(999.dp),
                    )
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = if (isRefund) colors.spend else colors.warningText,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
