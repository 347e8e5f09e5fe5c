/*
 * Renders the checkout payment sheet: it derives the totals from order.paymentSummary(services),
 * shows the total, items, discounts, recorded split payments and any exchange, then lets the
 * cashier pick a tender and enter an amount. State flows one way: payment data arrives through
 * paymentState and the M-Pesa flags, and every change leaves through the callbacks
 * (onUpdatePaymentMethod, onAddSplitPayment, onInitiateMpesaPayment, onPaymentAction), so the
 * caller owns the payment state. Locally the sheet keeps only the typed amount, the phone number,
 * two focus requesters and whether the M-Pesa unavailable note is showing. PaymentPickerRow draws
 * the tappable discounts entry.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.utils.toKenyanMobileE164
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.sanitizePhoneInput

/**
 * onAddSplitPayment is called with (amount, order total, orderId, businessId), and
 * onInitiateMpesaPayment with (E.164 phone, amount, order total), as the submit lambda below
 * shows.
 */
@Composable
fun PaymentContent(
    order: OrderDomain,
    paymentState: PaymentUiState,
    onUpdatePaymentMethod: (PaymentMethod?) -> Unit,
    onAddSplitPayment: (Int, Int, String, String) -> Unit,
    onRemoveSplitPayment: (PaymentDomain) -> Unit,
    onInitiateMpesaPayment: (String, Int, Int) -> Unit,
    onToggleDiscountDialog: (Boolean) -> Unit,
    isMpesaLoading: Boolean,
    mpesaTransactionStatus: String?,
    isMpesaAvailable: Boolean,
    mpesaUnavailableMessage: String?,
    checkoutDiscounts: List<CheckoutDiscountView>,
    services: List<ProductDomain> = emptyList(),
    onOrderUpdated: (OrderDomain) -> Unit = {},
    onRemoveOrderItem: (OrderItemDomain) -> Unit = {},
    onClearItems: (() -> Unit)? = null,
    onPaymentAction: (PaymentAction) -> Unit = {},
    paidItemIds: Set<String> = emptySet(),
    stockShortfalls: List<StockShortfall> = emptyList(),
    modifier: Modifier = Modifier
) {
    val colors = oraSemanticColors()
    // The summary is recomputed on every recomposition, so the total always reflects the current
    // items and services.
    val summary = order.paymentSummary(services)
    val paymentTotal = summary.total
    val selectedPaymentMethod = paymentState.selectedPaymentMethod

    // Drop an M-Pesa selection once M-Pesa becomes unavailable.
    LaunchedEffect(isMpesaAvailable, selectedPaymentMethod) {
        // The effect is keyed on the selected method as well, so choosing M-Pesa while it is
        // unavailable is undone on the next pass.
        if (!isMpesaAvailable && paymentState.selectedPaymentMethod == PaymentMethod.M_PESA) {
            onUpdatePaymentMethod(null)
        }
    }

    // Keyed on availability and message, so the unavailable note goes back to hidden whenever
    // either of them changes.
    var showMpesaUnavailableCard by remember(isMpesaAvailable, mpesaUnavailableMessage) { mutableStateOf(false) }
    // Holds the raw digit text typed by the cashier; the effect below seeds it and paymentAmount
    // parses it.
    var amount by remember { mutableStateOf("") }
    var phoneNumber by remember { mutableStateOf("") }
    val amountFocusRequester = remember { FocusRequester() }
    val phoneFocusRequester = remember { FocusRequester() }
    // Reseeds the amount with what is still owed whenever the tender or the remaining balance
    // changes: with 1500 remaining the field becomes "1500", and with 0 remaining it becomes
    // empty. The phone number is cleared only when no tender is selected, so switching between
    // tenders keeps it.
    LaunchedEffect(selectedPaymentMethod, paymentState.remainingAmount) {
        val suggestedAmount = paymentState.remainingAmount.takeIf { it > 0 }?.toString().orEmpty()
        amount = suggestedAmount
        if (paymentState.selectedPaymentMethod == null) {
            phoneNumber = ""
        }
    }

    // The field accepts digits only, so null here means empty input or a number too large for Int;
    // both become 0, which keeps the action disabled.
    val paymentAmount = amount.toIntOrNull() ?: 0
    val hasItems = order.items.isNotEmpty()
    // All three conditions are needed: an empty order with total 0, or one with 0 remaining but
    // nothing paid, does not count as fully paid.
    val fullyPaid = paymentTotal > 0 && paymentState.remainingAmount == 0 && paymentState.paidAmount != 0
    val showAmountField = selectedPaymentMethod != null && paymentState.remainingAmount > 0
    val hasMpesaTender = selectedPaymentMethod == PaymentMethod.M_PESA
    val isStoreCredit = selectedPaymentMethod == PaymentMethod.STORE_CREDIT
    // Store Credit has its own lookup-and-apply flow (StoreCreditTenderSection
    // below) instead of the numeric input.
    val showsStandardInput = showAmountField && !isStoreCredit
    val mpesaPhoneE164 = phoneNumber.toKenyanMobileE164()
    // The error appears only once at least 9 characters are typed, so "71234" shows nothing, while
    // nine or more characters that toKenyanMobileE164 rejects show the hint.
    val hasPhoneError = phoneNumber.length >= 9 && mpesaPhoneE164 == null

    // M-Pesa also needs a valid phone; any other tender needs only a positive amount and no M-Pesa
    // request in flight.
    val paymentActionEnabled = paymentAmount > 0 && !isMpesaLoading && (!hasMpesaTender || mpesaPhoneE164 != null)
    val paymentActionTitle = if (hasMpesaTender) "Send M-Pesa prompt" else "Add payment"
    // submitPayment is only called from the amount field's Done key and the action button, both
    // inside the standard-input block, so Store Credit never reaches it. The M-Pesa branch leaves
    // the fields and tender untouched while the caller reports progress through isMpesaLoading and
    // mpesaTransactionStatus. Other tenders record a split payment and clear the tender, which
    // reruns the seeding effect.
    val submitPayment: () -> Unit = {
        when {
            hasMpesaTender -> {
                if (mpesaPhoneE164 != null && paymentAmount > 0) {
                    onInitiateMpesaPayment(mpesaPhoneE164, paymentAmount, paymentTotal)
                }
            }
            selectedPaymentMethod != null -> {
                if (paymentAmount > 0) {
                    onAddSplitPayment(paymentAmount, paymentTotal, order.orderId, order.businessId)
                    amount = ""
                    phoneNumber = ""
                    onUpdatePaymentMethod(null)
                }
            }
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The exchange guide sits above the total; the exchange section further down holds its
        // actions.
        paymentState.exchange?.let { exchangeState ->
            PaymentExchangeGuide(
                exchange = exchangeState,
                total = paymentTotal,
                colors = colors
            )
        }
        PaymentTotalHero(
            summary = summary,
            fullyPaid = fullyPaid,
            hasItems = hasItems,
            colors = colors
        )
        PaymentItemsCard(
            order = order,
            services = services,
            onRemoveOrderItem = onRemoveOrderItem,
            onClearItems = onClearItems,
            colors = colors,
            paidItemIds = paidItemIds,
            stockShortfalls = stockShortfalls
        )

        // The discounts row appears only when at least one discount candidate exists.
        if (checkoutDiscounts.isNotEmpty()) {
            val discountSubtitle = if (summary.discount > 0) {
                "${formatCurrency(summary.discount.toDouble())} off"
            } else {
                "${checkoutDiscounts.size} ${if (checkoutDiscounts.size == 1) "item can" else "items can"} get a discount"
            }
            // With a discount applied and 3 candidates the subtitle reads as the formatted amount,
            // then " off · 3 can get a discount"; with none applied and 1 candidate it reads "1
            // item can get a discount".
            PaymentPickerRow(
                title = "Discounts",
                subtitle = if (summary.discount > 0) {
                    "$discountSubtitle · ${checkoutDiscounts.size} can get a discount"
                } else {
                    discountSubtitle
                },
                action = "Apply",
                colors = colors,
                onClick = { onToggleDiscountDialog(!paymentState.showDiscountDialog) }
            )
        }

        if (paymentState.splitPayments.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SheetSectionLabel(text = "Payments", colors = colors)
                // Each recorded payment gets its own row whose remove action passes that payment
                // back to the caller.
                paymentState.splitPayments.forEach { payment ->
                    PaymentRow(
                        payment = payment,
                        colors = colors,
                        onRemove = { onRemoveSplitPayment(payment) }
                    )
                }
            }
        }

        paymentState.exchange?.let { exchangeState ->
            PaymentExchangeSection(
                exchange = exchangeState,
                total = paymentTotal,
                colors = colors,
                onPaymentAction = onPaymentAction
            )
        }

        // The tender picker and its inputs disappear once the order is fully paid.
        if (!fullyPaid) Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SheetSectionLabel(text = "Paid with", colors = colors)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The M-Pesa pill stays tappable while unavailable, but it is dimmed, and a tap
                // shows the unavailable note and clears the selection instead of selecting it.
                // Every pill is disabled while the order has no items or an M-Pesa request is
                // pending.
                PaymentMethod.tenders.forEach { method ->
                    val isMpesaMethod = method == PaymentMethod.M_PESA
                    val isDisabled = isMpesaMethod && !isMpesaAvailable
                    PaymentMethodPill(
                        label = method.displayLabel(),
                        icon = if (isMpesaMethod) Icons.Filled.AccountBalanceWallet else Icons.Filled.Payments,
                        selected = paymentState.selectedPaymentMethod == method,
                        enabled = hasItems && !isMpesaLoading,
                        dimmed = isDisabled,
                        colors = colors,
                        onClick = {
                            if (isDisabled) {
                                showMpesaUnavailableCard = true
                                onUpdatePaymentMethod(null)
                            } else {
                                onUpdatePaymentMethod(method)
                            }
                        }
                    )
                }
                // Store Credit is only offered outside exchanges and when the shop has it available.
                if (paymentState.exchange == null && paymentState.storeCreditAvailable) {
                    // Choosing Store Credit hides the standard amount field and shows the lookup
                    // section below instead.
                    PaymentMethodPill(
                        label = PaymentMethod.STORE_CREDIT.displayLabel(),
                        icon = Icons.Filled.CardGiftcard,
                        selected = isStoreCredit,
                        enabled = hasItems && !isMpesaLoading,
                        dimmed = false,
                        colors = colors,
                        onClick = { onUpdatePaymentMethod(PaymentMethod.STORE_CREDIT) }
                    )
                }
            }

            // Store Credit tender section: look up the customer's balance and
            // apply the usable amount.
            if (isStoreCredit && paymentState.remainingAmount > 0) {
                // The apply action forwards the usable amount with the order total and ids, so the
                // caller records it like a split payment.
                StoreCreditTenderSection(
                    state = paymentState.storeCredit,
                    remainingAmount = paymentState.remainingAmount,
                    colors = colors,
                    onQueryChange = { query ->
                        onPaymentAction(PaymentAction.SetStoreCreditQuery(query))
                    },
                    onLookup = {
                        onPaymentAction(PaymentAction.LookupStoreCredit(order.businessId))
                    },
                    onApply = { usable ->
                        onPaymentAction(PaymentAction.ApplyStoreCredit(usable, paymentTotal, order.orderId, order.businessId))
                    }
                )
            }

            if (!hasItems) {
                Text(
                    text = "Add items to the order to choose how it's paid",
                    color = colors.muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }

        // A blank or null message shows nothing even when the flag is set.
        if (showMpesaUnavailableCard) {
            mpesaUnavailableMessage?.takeIf { it.isNotBlank() }?.let { message ->
                SheetNote(
                    text = message,
                    containerColor = colors.negativeContainer,
                    textColor = Color(0xFF7F1D1D),
                    title = "M-Pesa unavailable",
                    onDismiss = { showMpesaUnavailableCard = false }
                )
            }
        }

        if (showsStandardInput) {
            // M-Pesa focuses the phone field first; other tenders focus the amount.
            val initialFocusRequester = if (hasMpesaTender) phoneFocusRequester else amountFocusRequester

            LaunchedEffect(selectedPaymentMethod) {
                // Keyed on the tender so focus moves on each switch; runCatching covers a
                // requester not yet attached to its field when the effect runs.
                runCatching { initialFocusRequester.requestFocus() }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Next on the phone field moves focus to the amount field, so both can be filled
                // from the keyboard.
                if (hasMpesaTender) {
                    PaymentTextField(
                        label = "Customer phone",
                        value = phoneNumber,
                        onValueChange = { phoneNumber = sanitizePhoneInput(it) },
                        placeholder = "712 345 678",
                        colors = colors,
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next,
                        onIme = { runCatching { amountFocusRequester.requestFocus() } },
                        focusRequester = phoneFocusRequester,
                        prefix = "+254",
                        enabled = !isMpesaLoading,
                        error = if (hasPhoneError) {
                            "Check the phone number. It should look like 712 345 678"
                        } else null
                    )
                }

                // The placeholder and hint show the remaining balance, matching the value the
                // seeding effect puts in the field.
                PaymentTextField(
                    label = if (hasMpesaTender) "M-Pesa amount" else "Cash received",
                    value = amount,
                    onValueChange = { amount = it.filter(Char::isDigit) },
                    placeholder = paymentState.remainingAmount.toString(),
                    colors = colors,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                    onIme = { if (paymentActionEnabled) submitPayment() },
                    focusRequester = amountFocusRequester,
                    prefix = "KSh",
                    big = true,
                    hint = "Starts at what's left (${formatCurrency(paymentState.remainingAmount.toDouble())}). Enter adds it.",
                    enabled = !isMpesaLoading
                )

                // While the M-Pesa request is pending, the caller's status text is shown beside a
                // spinner, or a default waiting message when there is none.
                if (isMpesaLoading) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                colors.accentContainer,
                                RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colors.accent,
                            strokeWidth = 2.dp
                        )
                        Text(
                            text = mpesaTransactionStatus
                                ?: "Waiting for M-Pesa confirmation… The customer enters their PIN on their phone.",
                            color = colors.text,
                            fontSize = 13.sp,
                            lineHeight = 19.sp
                        )
                    }
                } else if (mpesaTransactionStatus != null) {
                    // Success is judged only by the status text containing "success" in any case;
                    // any other text is shown in the negative style.
                    val success = mpesaTransactionStatus.contains("success", ignoreCase = true)
                    SheetNote(
                        text = mpesaTransactionStatus,
                        containerColor = if (success) colors.positiveContainer else colors.negativeContainer,
                        textColor = if (success) colors.positive else Color(0xFF7F1D1D)
                    )
                }

                // The click guard repeats the enabled check, so a tap can never submit with an
                // invalid amount or phone.
                Surface(
                    onClick = { if (paymentActionEnabled) submitPayment() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = paymentActionEnabled,
                    shape = RoundedCornerShape(14.dp),
                    color = colors.card,
                    border = BorderStroke(
                        width = 1.dp,
                        color = colors.cardBorder
                    )
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = paymentActionTitle,
                            color = if (paymentActionEnabled) colors.text else colors.caption,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // The paid figure excludes change: 2000 paid with 500 change shows 1500 paid.
        if (paymentState.paidAmount != 0) {
            PaymentSummaryStrip(
                paid = (paymentState.paidAmount - paymentState.change).toDouble(),
                remaining = paymentState.remainingAmount.toDouble(),
                change = paymentState.change.toDouble(),
                colors = colors
            )
        }
    }
}

/** A tappable row with a title, a one-line subtitle and an action word, such as the discounts row. */
@Composable
private fun PaymentPickerRow(
    title: String,
    subtitle: String,
    action: String,
    colors: OraSemanticColors,
    onClick: () -> Unit,
) {
    // The title and subtitle column takes weight 1f, which keeps the action word at the trailing
    // edge; the subtitle is held to one line.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = colors.muted, fontSize = 12.sp, maxLines = 1)
            }
            Text(action, color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
