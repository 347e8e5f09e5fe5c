package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.TransactionDetails
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.StoreCreditTenderUi
import com.garmenix.project.ui.utils.UiState

/**
 * Every field has a default, so PaymentUiState() is the idle state: nothing loading, no payments,
 * all amounts zero, no exchange and store credit unavailable. All fields are vals, so changes come
 * from copy(), which keeps every field it does not name. A one-shot value such as event therefore
 * stays set until a later copy clears it.
 */
data class PaymentUiState(

    val loading: Boolean = false,
    val error: String? = null,
    val payments: List<PaymentDomain> = emptyList(),
    val splitPayments: List<PaymentDomain> = emptyList(),
    val totalAmount: Int = 0,
    val paidAmount: Int = 0,
    val change: Int = 0,
    val remainingAmount: Int = 0,

    val selectedPaymentMethod: PaymentMethod? = null,

    // transient UI dialog flags
    val showPaymentDialog: Boolean = false,

    // M-Pesa specific state
    // Structured transaction details
    val transactionDetails: TransactionDetails = TransactionDetails(),
    val isMpesaLoading: Boolean = false,
    // True while the STK prompt waits for the customer; cleared by each status answer.
    val isWaitingForConfirmation: Boolean = false,
    // Latest M-Pesa status or failure text for the cashier; null when there is none.
    val mpesaErrorMessage: String? = null,

    val mpesaTransactionStatus: String? = null,
    val currentCheckoutRequestId:String? = null,

    // Idempotency key of the current payment request
    val currentIdempotencyKey: String? = null,

    // Amount of the current M-Pesa request
    val currentMpesaAmount: Int? = null,

    // Track which payment method is pending completion
    val pendingPaymentMethod: PaymentMethod? = null,

    // Order id for payment processing
    val currentOrderId: String? = null,

    // Discounts shown at checkout
    val checkoutDiscounts: List<CheckoutDiscountView> = emptyList(),
    /** Whether the discount dialog is shown. */
    val showDiscountDialog: Boolean = false,
    /** Non-null when an exchange is active. */
    val exchange: PaymentExchangeUi? = null,
    val storeCredit: StoreCreditTenderUi = StoreCreditTenderUi(),
    /** Whether store credit can be used as a tender. */
    val storeCreditAvailable: Boolean = false,

    // One-shot UI event
    val event: PaymentEvent? = null,
) : UiState
