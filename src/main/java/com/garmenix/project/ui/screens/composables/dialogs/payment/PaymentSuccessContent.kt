/*
 * Builds the post-payment success sheet from a receipt: a header, the total, an optional item
 * list, a strip of total, paid and change, an optional payment-mode line, receipt delivery actions
 * and a Done button. The caller owns all state, including the email address, busy flag and status
 * message, so this composable only shows those values and passes user actions back through the
 * callbacks. The theme colors are read once and handed to every section.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment

/**
 * Stateless sheet body: the caller owns all state and receives user input through the callbacks.
 * It only decides which sections appear, based on the receipt contents and the three channel
 * flags.
 */
@Composable
internal fun PaymentSuccessContent(
    receipt: ReceiptDomain,
    canPrint: Boolean,
    canShare: Boolean,
    canEmail: Boolean,
    emailAddress: String,
    onEmailAddressChange: (String) -> Unit,
    onPrintReceipt: () -> Unit,
    onShareReceipt: () -> Unit,
    onEmailReceipt: () -> Unit,
    isBusy: Boolean,
    statusMessage: String?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette is resolved once and passed to each child, so all sections share the same
    // semantic colors.
    val c = oraSemanticColors()
    // The vertical scroll lets a long item list or the email field still fit inside a
    // height-limited sheet.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        PaymentSuccessHeader(receipt = receipt, colors = c)
        PaymentSuccessTotal(total = receipt.total, colors = c)
        // When the receipt has no line items, this section is left out, while the header, total
        // and strip still render.
        if (receipt.items.isNotEmpty()) {
            PaymentSuccessItems(receipt = receipt, colors = c)
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only change above zero gets the positive color. For example, paying 50 on a total of
            // 42 leaves change 8 in the positive color, while an exact payment leaves 0 in plain
            // text.
            PaymentValueStrip(
                cells = listOf(
                    PaymentStripCell("Total", formatCurrency(receipt.total), c.text),
                    PaymentStripCell("Paid", formatCurrency(receipt.amountPaid), c.accent),
                    PaymentStripCell(
                        label = "Change",
                        value = formatCurrency(receipt.change),
                        color = if (receipt.change > 0) c.positive else c.text,
                    ),
                ),
                background = c.positiveContainer,
                colors = c,
            )
            // The payment mode shows only when it is non-null and not blank.
            receipt.paymentMode?.takeIf { it.isNotBlank() }?.let { paymentMode ->
                Text(text = paymentMode, color = c.muted, fontSize = 12.sp, lineHeight = 16.sp)
            }
        }
        // Delivery actions only appear when at least one delivery channel is available
        if (canPrint || canShare || canEmail) {
            // The busy flag and status message are forwarded so that the delivery actions
            // themselves show progress and results.
            ReceiptDeliveryActions(
                canPrint = canPrint,
                canShare = canShare,
                canEmail = canEmail,
                emailAddress = emailAddress,
                onEmailAddressChange = onEmailAddressChange,
                onPrintReceipt = onPrintReceipt,
                onShareReceipt = onShareReceipt,
                onEmailReceipt = onEmailReceipt,
                isBusy = isBusy,
                statusMessage = statusMessage,
            )
        }
        // Done is always enabled, so the sheet can be dismissed even while isBusy is true.
        SheetPrimaryButton(text = "Done", enabled = true, colors = c, onClick = onDismiss)
    }
}

/** Tick and title of the success sheet, with the order code and customer when known. */
@Composable
private fun PaymentSuccessHeader(receipt: ReceiptDomain, colors: OraSemanticColors) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = colors.positive, modifier = Modifier.size(32.dp))
        // The subtitle joins the order code and the customer name, skipping blank parts. For
        // example, order "A1" with a blank customer gives only the order code. If both are blank,
        // the business name is shown instead.
        SheetTitle(
            title = "Payment complete",
            subtitle = listOfNotNull(
                receipt.orderId.takeIf { it.isNotBlank() }?.toOrderCode(),
                receipt.customerName?.takeIf { it.isNotBlank() },
            ).joinToString(" · ").ifEmpty { receipt.businessName },
            colors = colors,
        )
    }
}
