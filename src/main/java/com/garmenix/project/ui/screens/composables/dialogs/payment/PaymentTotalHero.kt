/*
 * Renders the headline block of the payment dialog: a "Total due" caption, the order total in
 * large monospace text after a "KSh" label, a one-line status summary and, when services exist, an
 * items-versus-services split. Every figure comes from the given PaymentOrderSummary. The two
 * flags only choose which summary text and colour appear.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun PaymentTotalHero(
    summary: PaymentOrderSummary,
    fullyPaid: Boolean,
    hasItems: Boolean,
    colors: OraSemanticColors,
) {
    val mono = oraMonoFontFamily()
    // The empty-order prompt takes precedence over the paid state, so an order with no items never
    // shows "Fully paid". A paid order skips the count breakdown.
    val supporting = if (!hasItems) {
        "Add items from the catalog"
    } else if (fullyPaid) {
        "Fully paid"
    } else {
        // Zero service and discount parts become null and drop out of the join. With 3 items, 2
        // services and no discount the line reads "3 items · 2 services", and 1 item alone gives
        // "1 item".
        val itemPart = "${summary.itemCount} ${if (summary.itemCount == 1) "item" else "items"}"
        val servicePart = summary.serviceCount.takeIf { it > 0 }?.let {
            "$it ${if (it == 1) "service" else "services"}"
        }
        val discountPart = summary.discount.takeIf { it > 0 }?.let {
            "${formatCurrency(it)} discount"
        }
        listOfNotNull(itemPart, servicePart, discountPart).joinToString(" · ")
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(text = "Total due", color = colors.muted, fontSize = 13.sp, lineHeight = 17.sp)
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The row aligns its children to the bottom, so this bottom padding lifts the smaller
            // label above the lower edge of the large amount.
            Text(
                text = "KSh",
                fontFamily = mono,
                color = colors.muted,
                fontSize = 18.sp,
                modifier = Modifier.padding(bottom = 8.dp),
                lineHeight = 22.sp,
            )
            Text(
                text = formatCurrency(summary.total.toDouble()),
                fontFamily = mono,
                color = colors.text,
                fontSize = 40.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = (-0.03).em,
                lineHeight = 46.sp,
            )
        }
        Text(
            text = supporting,
            color = if (fullyPaid) colors.positive else colors.muted,
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
        // The split appears only when services have a positive total, so an order with items only
        // gets no split.
        if (hasItems && summary.serviceTotal > 0) {
            Text(
                text = "Items ${formatCurrency(summary.itemsTotal)} · Services ${formatCurrency(summary.serviceTotal)}",
                fontFamily = mono,
                color = colors.muted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
        }
    }
}
