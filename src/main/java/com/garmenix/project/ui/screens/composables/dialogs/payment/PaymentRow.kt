/*
 * Renders one captured payment as a bordered card row: a tinted icon tile, a method label over a
 * status line, the paid amount and, for most methods, a remove control. PaymentRow first derives
 * three flags from the payment: whether it is M-Pesa, whether it is store credit, and whether its
 * status counts toward the total. Those flags then pick the colours, icon, label and status text.
 * For payments other than store credit, the status line comes from paymentStatusText. Removal is
 * handed back to the caller through onRemove.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * One payment already captured for the sale, with its method, status and amount.
 */
@Composable
internal fun PaymentRow(
    payment: PaymentDomain,
    colors: OraSemanticColors,
    onRemove: () -> Unit
) {
    // Flags the M-Pesa method, which gets its own fixed tile colours and receipt-aware status
    // text.
    val isMpesa = payment.method == PaymentMethod.M_PESA
    val isStoreCredit = payment.method == PaymentMethod.STORE_CREDIT
    // Store credit comes from returned items; other methods describe their status.
    val status = when {
        // The store-credit text ignores payment.status, but the colour of this line still follows
        // isCounted.
        isStoreCredit -> "From the returned items"
        else -> paymentStatusText(payment, isMpesa)
    }
    // Pending, failed and refunded payments are not counted.
    val isCounted = payment.status != PaymentStatus.PENDING &&
        payment.status != PaymentStatus.FAILED &&
        payment.status != PaymentStatus.REFUNDED

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder)
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The branch order means the not-counted check wins over the method, so a failed
            // M-Pesa payment gets negativeContainer rather than the M-Pesa tile colour.
            val iconBackground = when {
                !isCounted -> colors.negativeContainer
                isStoreCredit -> colors.accentContainer
                // This is a fixed colour that does not come from the OraSemanticColors theme.
                isMpesa -> Color(0xFFE0F5F2)
                else -> colors.segmentTrack
            }
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(iconBackground, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The icon depends only on the method, while the tint depends first on whether the
                // payment is counted.
                Icon(
                    if (isStoreCredit) {
                        Icons.Default.Lock
                    } else if (isMpesa) {
                        Icons.Default.AccountBalanceWallet
                    } else {
                        Icons.Default.Payments
                    },
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (!isCounted) {
                        colors.negative
                    } else if (isMpesa) {
                        Color(0xFF0F766E)
                    } else {
                        colors.accent
                    }
                )
            }

            // The weight of 1f gives this column the leftover width, which pushes the amount and
            // the remove button to the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    if (isStoreCredit) {
                        "Exchange credit"
                    } else displayLabel(payment.method),
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Uncounted statuses are drawn in the negative colour so they stand out from
                // confirmed payments.
                Text(
                    status,
                    color = if (isCounted) colors.muted else colors.negative,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }

            // The amount is converted to Double for formatCurrency and is shown even when the
            // payment is not counted.
            Text(
                formatCurrency(payment.paidAmount.toDouble()),
                color = if (isStoreCredit) colors.positive else colors.text,
                fontSize = 14.sp,
                fontFamily = oraMonoFontFamily()
            )
            // Store-credit rows get no remove button, so onRemove can never be triggered from
            // them.
            if (!isStoreCredit) {
                PaymentRemoveButton(
                    description = "Remove payment",
                    colors = colors,
                    tint = colors.negative,
                    onClick = onRemove
                )
            }
        }
    }
}

/**
 * The status checks come before the M-Pesa check, so a pending M-Pesa payment reads "Pending
 * confirmation — not counted" and its receipt is not shown.
 */
private fun paymentStatusText(payment: PaymentDomain, isMpesa: Boolean): String = when {
    payment.status == PaymentStatus.PENDING -> "Pending confirmation — not counted"
    payment.status == PaymentStatus.FAILED -> "Failed — not counted"
    payment.status == PaymentStatus.REFUNDED -> "Refunded — not counted"
    isMpesa -> {
        val receipt = payment.transactionDetails.receiptNumber
        // A null or blank receipt gives plain "Confirmed", while a receipt such as ABC123 gives
        // "Confirmed · ABC123".
        if (receipt.isNullOrBlank()) "Confirmed" else "Confirmed · $receipt"
    }
    else -> "Received"
}
