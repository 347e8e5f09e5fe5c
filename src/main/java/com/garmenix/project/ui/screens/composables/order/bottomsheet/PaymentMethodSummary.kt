/*
 * Adds up an order's payments for each payment method and shows them as a titled list of rows,
 * each with a label and an amount. PaymentInfoSection turns order.payment into
 * PaymentMethodSummary values, draws nothing when there are none, and formats each total with
 * formatCurrency.
 */
package com.garmenix.project.ui.screens.composables.order.bottomsheet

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
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.domain.models.supabase.netPaidAmount

/**
 * Pairs one payment method with the sum of netPaidAmount over all of that method's payments.
 */
private data class PaymentMethodSummary(
    val method: PaymentMethod,
    val totalPaid: Int
)

/** The order's payments, one row per method with its net paid total; nothing while unpaid. */
@Composable
internal fun PaymentInfoSection(order: OrderDomain) {
    /**
     * Null entries are dropped. groupBy keeps methods in the order they first appear, so payments
     * of method A netting 500, then B netting 200, then A netting 300 give an A row of 800
     * followed by a B row of 200.
     */
    val summaries = order.payment.filterNotNull()
        .groupBy { it.method }
        .map { (method, payments) -> PaymentMethodSummary(method, payments.sumOf { it.netPaidAmount() }) }
    /**
     * True when order.payment has no non-null entries, and then the "Payments" title is skipped as
     * well.
     */
    if (summaries.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("Payments", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        summaries.forEach { summary ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(summary.method.displayLabel(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // totalPaid is an Int sum and becomes a Double only for formatting.
                Text(formatCurrency(summary.totalPaid.toDouble()), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
