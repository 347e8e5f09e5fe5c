/*
 * Builds a three-cell strip of paid, remaining and change amounts for PaymentValueStrip, and
 * colours the cells and the background by whether the payment is settled.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.Composable

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun PaymentSummaryStrip(
    paid: Double,
    remaining: Double,
    change: Double,
    colors: OraSemanticColors
) {
    // A zero or negative remaining counts as settled. For example, a remaining of -50.0 gives the
    // Remaining cell and the strip background their positive colours.
    val done = remaining <= 0.0
    PaymentValueStrip(
        cells = listOf(
            PaymentStripCell("Paid", formatCurrency(paid), colors.text),
            PaymentStripCell(
                label = "Remaining",
                value = formatCurrency(remaining),
                color = if (done) colors.positive else colors.spend
            ),
            PaymentStripCell(
                label = "Change",
                value = formatCurrency(change),
                color = if (change > 0) colors.positive else colors.text
            )
        ),
        background = if (done) colors.positiveContainer else colors.segmentTrack,
        colors = colors
    )
}
