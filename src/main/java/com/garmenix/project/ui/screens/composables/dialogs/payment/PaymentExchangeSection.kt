/*
 * Renders the exchange-settlement part of the payment sheet. When the returned goods leave credit
 * over the new total, it lets the cashier choose between a refund and store credit, as far as the
 * store's leftover mode allows. It then collects a refund tender, or the customer's phone and name
 * along with a voucher code. It keeps no settlement state of its own: every chip tap or field edit
 * sends a PaymentAction.SetExchangeLeftover carrying all four settlement fields through
 * onPaymentAction, and the next PaymentExchangeUi decides what is drawn. Its only local state is
 * the cancel-confirmation flag, which gates the dialog that sends PaymentAction.CancelExchange.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.domain.utils.ExchangeSettlementCalculator
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits
import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Every value shown comes from exchange and total, and changes leave only through onPaymentAction,
 * so a caller that ignores an action leaves the screen as it was.
 */
@Composable
internal fun PaymentExchangeSection(
    exchange: PaymentExchangeUi,
    total: Int,
    colors: OraSemanticColors,
    onPaymentAction: (PaymentAction) -> Unit
) {
    // The credit spills over when the new goods cost less than what came back.
    // The cashier decides what to do with it, right here in the payment screen.
    val leftover = exchange.leftover(total)
    // The cancel button below sits outside the leftover check, so it shows even when there is no
    // credit to settle.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both must be positive: a zero or negative leftover means nothing to settle, and a total
        // of zero hides this whole block even when the leftover is positive.
        if (leftover > 0 && total > 0) {
            SheetSectionLabel(
                text = "Credit left over · ${leftover.toDouble().toKsh()}",
                colors = colors
            )
            // Only a store that lets the cashier choose offers both options.
            val options = when (exchange.allowedLeftover) {
                // A fixed store mode yields a single chip; for example REFUND offers only "Give it
                // back". The when has no else branch, so a new LeftoverMode value must be handled
                // here before this compiles.
                LeftoverMode.REFUND -> listOf(LeftoverMode.REFUND)
                LeftoverMode.STORE_CREDIT -> listOf(LeftoverMode.STORE_CREDIT)
                // Refund is listed first, so the chips read "Give it back", then "Keep as store
                // credit".
                LeftoverMode.CASHIER_CHOOSES ->
                    listOf(LeftoverMode.REFUND, LeftoverMode.STORE_CREDIT)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a chip re-sends the current refund method, phone and name unchanged, so
                // switching modes keeps what the cashier already picked or typed.
                options.forEach { option ->
                    SheetChoiceChip(
                        label = if (option == LeftoverMode.REFUND) "Give it back" else "Keep as store credit",
                        selected = exchange.leftoverChoice == option,
                        colors = colors,
                        onClick = {
                            onPaymentAction(
                                PaymentAction.SetExchangeLeftover(
                                    choice = option,
                                    refundMethod = exchange.refundMethod,
                                    customerPhone = exchange.customerPhone,
                                    customerName = exchange.customerName
                                )
                            )
                        }
                    )
                }
            }
            // Every choice other than REFUND takes the store-credit branch below.
            if (exchange.leftoverChoice == LeftoverMode.REFUND) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One chip is drawn per entry in PaymentMethod.tenders; the tapped method is
                    // sent with choice pinned to REFUND.
                    PaymentMethod.tenders.forEach { method ->
                        SheetChoiceChip(
                            label = method.displayLabel(),
                            selected = exchange.refundMethod == method,
                            colors = colors,
                            onClick = {
                                onPaymentAction(
                                    PaymentAction.SetExchangeLeftover(
                                        choice = LeftoverMode.REFUND,
                                        refundMethod = method,
                                        customerPhone = exchange.customerPhone,
                                        customerName = exchange.customerName
                                    )
                                )
                            }
                        )
                    }
                }
                // NOTE: the cashier hands the refund back outside the app.
                Text(
                    text = "Hand the money back outside the app.",
                    color = colors.muted,
                    fontSize = 12.sp
                )
            } else {
                // Store credit can be found later by the customer's phone.
                if (exchange.asksForPhone()) {
                    // CreditHolder.PHONE makes the phone required, and the label says so; any
                    // other holder that still asks for a phone marks it optional.
                    val phoneLabel = if (exchange.creditHolder == CreditHolder.PHONE) {
                        "Customer phone"
                    } else {
                        "Customer phone (optional)"
                    }
                    Text(text = phoneLabel, color = colors.muted, fontSize = 12.sp)
                    // The field shows the stored phone reduced by kenyanMobileLocalDigits, and
                    // each edit stores the field's value as customerPhone with choice pinned to
                    // STORE_CREDIT. The name field below caps input the same way, so a
                    // 75-character entry is stored as its first 60 characters.
                    KenyanPhoneField(
                        value = kenyanMobileLocalDigits(exchange.customerPhone),
                        onValueChange = { local ->
                            onPaymentAction(
                                PaymentAction.SetExchangeLeftover(
                                    choice = LeftoverMode.STORE_CREDIT,
                                    refundMethod = exchange.refundMethod,
                                    customerPhone = local,
                                    customerName = exchange.customerName
                                )
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Optional customer name, capped at 60 characters.
                    PaymentTextField(
                        label = "Name (optional)",
                        value = exchange.customerName,
                        onValueChange = { value ->
                            onPaymentAction(
                                PaymentAction.SetExchangeLeftover(
                                    choice = LeftoverMode.STORE_CREDIT,
                                    refundMethod = exchange.refundMethod,
                                    customerPhone = exchange.customerPhone,
                                    customerName = value.take(60)
                                )
                            )
                        },
                        placeholder = "Customer's name",
                        colors = colors
                    )
                }
                // The code lets the customer claim the credit without a phone.
                StoreCreditCodeCard(
                    code = ExchangeSettlementCalculator.voucherCode(exchange.returnId),
                    colors = colors
                )
                // When needsPhone(total) is true, the hint asks for the phone before the sale can
                // finish; otherwise it offers the voucher code or a later phone lookup.
                Text(
                    text = if (exchange.needsPhone(total)) {
                        "Your store keeps credit by phone. Type the customer's " +
                            "phone to finish."
                    } else {
                        "Give the customer this code, or find the credit later " +
                            "by their phone."
                    },
                    color = colors.muted,
                    fontSize = 12.sp
                )
            }
        }
        // Cancelling the exchange asks for confirmation first.
        var confirmCancel by remember { mutableStateOf(false) }
        // Tapping only raises the local flag; nothing is sent until the dialog confirms.
        TextButton(
            onClick = { confirmCancel = true },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Cancel exchange", color = colors.negative, fontSize = 14.sp)
        }
        // The flag is held with remember rather than rememberSaveable, so it resets to false,
        // closing the dialog, if this section leaves composition or the activity is recreated.
        if (confirmCancel) {
            // Both callbacks clear the flag. On confirm it is cleared before CancelExchange is
            // dispatched, so the dialog closes whether or not the parent then removes this
            // section.
            UndoExchangeConfirmDialog(
                returnedItems = exchange.returnedItems,
                colors = colors,
                onConfirm = {
                    confirmCancel = false
                    onPaymentAction(PaymentAction.CancelExchange)
                },
                onDismiss = { confirmCancel = false }
            )
        }
    }
}
