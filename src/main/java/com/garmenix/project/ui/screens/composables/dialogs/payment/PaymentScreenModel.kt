/*
 * Holds the checkout payment state of one order; onAction dispatches each PaymentAction, and
 * changes to tenders, the total or the exchange go through recalculated so that paid, change and
 * remaining amounts stay consistent. initializePayment resets the state for an order, starts the
 * return-policy, subscription and pending-exchange streams, then restores recorded tenders and
 * resumes an M-Pesa prompt that is still waiting. An M-Pesa payment starts in initiateMpesaPayment
 * and is confirmed by two concurrent jobs, a local payment-row collector and a status poller;
 * finalizeMpesaPayment lets only the first of them book the tender. Store credit is looked up and
 * then applied, capped by the balance and the amount still due. The stream collectors receive the
 * model itself and work through its internal members.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.models.supabase.soldUnitFactor
import com.garmenix.project.domain.utils.formatQuantity
import kotlin.uuid.Uuid
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.PaymentRequest
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.StoreCreditBalance
import com.garmenix.project.domain.models.StoreCreditLookupResult
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.TransactionDetails
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.StoreCreditLookupStatus
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.StoreCreditTenderUi
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.isSettled
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.receivedAmount
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.withChangeFor
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.withExchangeCredit
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val TAG = "PaymentScreenModel"
/**
 * A store-credit query that starts with this prefix, in any letter case, is treated as a holder
 * code; any other query is treated as a phone number.
 */
private const val STORE_CREDIT_CODE_PREFIX = "C-"

/**
 * Builds the label of one returned line. If the sold item is known and has a sold unit factor, the
 * quantity is shown with its unit. Otherwise a quantity other than 1.0 is shown through
 * formatQuantity, and a quantity of exactly 1.0 shows the name alone.
 */
internal fun returnedItemText(line: OrderReturnLineDomain, soldItem: OrderItemDomain?): String {
    val soldFactor = soldItem?.let(OrderItemDomain::soldUnitFactor)
    return when {
        soldItem != null && soldFactor != null -> "${line.name} ×${soldQuantityWithUnit(soldItem, line.quantity)}"
        line.quantity != 1.0 -> "${line.name} ×${formatQuantity(line.quantity)}"
        else -> line.name
    }
}

internal fun PaymentUiState.processPayments(
    businessId: String,
    orderId: String
): List<PaymentDomain> {
    // Turns the tenders into payments ready to record. A blank id gets a fresh random UUID, and an
    // existing id is kept, so a tender keeps its identity when recorded again. Every payment is
    // stamped with the given order and business and marked COMPLETED.
    return splitPayments.map { payment ->
        payment.copy(
            paymentId = payment.paymentId.ifBlank { Uuid.random().toString() },
            orderId = orderId,
            businessId = businessId,
            status = PaymentStatus.COMPLETED
        )
    }
}

/**
 * Checkout payment of one order: tenders split across cash, M-Pesa (an STK push through the
 * backend's payment proxy, confirmed by the realtime payment row or by polling its status) and
 * store credit, with the credit of a pending exchange counted first.
 */
class PaymentScreenModel(
    private val paymentRepository: PaymentRepository,
    internal val mpesaRepository: MpesaRepository,
    private val retryManager: RetryManager,
    internal val paymentLocalRepository: PaymentLocalRepository,
    private val checkoutDiscountBuilder: CheckoutDiscountBuilder,
    private val mpesaPaymentDraftGateway: MpesaPaymentDraftGateway,
    internal val networkMonitor: NetworkMonitor,
    internal val analyticsTracker: AnalyticsTracker,
    private val exchangeLocalRepository: ExchangeLocalRepository,
    private val returnPolicyLocalRepository: ReturnPolicyLocalRepository,
    private val storeCreditRepository: StoreCreditRepository,
    private val storeCreditUseRouter: StoreCreditUseRouter,
    private val subscriptionRepository: SubscriptionRepository,
    private val orderLocalRepository: OrderLocalRepository,
) : BaseScreenModel<PaymentUiState, PaymentAction, PaymentEvent>() {

    // Store credit is a tender only when both the return policy and the plan allow it.
    internal var policyAllowsStoreCredit: Boolean = false
    internal var planAllowsStoreCredit: Boolean = false

    /**
     * The last policy emitted by the policy stream. showExchange reads it and falls back to a
     * one-off read while it is still null.
     */
    private var latestPolicy: ReturnPolicyDomain? = null
    /**
     * The business whose streams are running, so that observeBusiness does not start them again
     * for the same business.
     */
    private var observedBusinessId: String? = null
    /**
     * The policy and subscription collectors of the observed business. They are cancelled only
     * when a different business is observed.
     */
    private var businessJobs: List<Job> = emptyList()
    /**
     * The single pending-exchange collector. A new order replaces it, and reinitialize cancels it.
     */
    private var exchangeJob: Job? = null
    /**
     * The local-row collector and the status poller of the current M-Pesa checkout. Starting a new
     * reconciliation, finalizing a payment or reinitializing cancels them.
     */
    private var reconciliationJobs: List<Job> = emptyList()

    override fun initState() = PaymentUiState()

    override fun onAction(action: PaymentAction) {
        // AddSplitPayment takes its method and transaction details from the current state and
        // falls back to CASH when no method is selected. RemoveSplitPayment matches the tender by
        // paymentId and recalculates the totals.
        when (action) {
            PaymentAction.ConsumeEvent -> consumeEvent()
            is PaymentAction.TogglePaymentDialog -> updateState { it.copy(showPaymentDialog = action.show) }
            is PaymentAction.UpdateSelectedPaymentMethod -> updateState { it.copy(selectedPaymentMethod = action.method) }
            is PaymentAction.InitializePayment -> initializePayment(action.totalAmount, action.order)
            is PaymentAction.UpdateTotalAmount -> updateState { recalculated(it.copy(totalAmount = action.newTotal)) }
            is PaymentAction.InitiateMpesaPayment -> initiateMpesaPayment(
                phoneNumber = action.phoneNumber,
                amount = action.amount,
                orderId = action.orderId,
                businessId = action.businessId,
                totalAmount = action.totalAmount,
            )
            is PaymentAction.AddSplitPayment -> addSplitPayment(
                method = state.value.selectedPaymentMethod ?: PaymentMethod.CASH,
                paidAmount = action.paidAmount,
                totalAmount = action.totalAmount,
                orderId = action.orderId,
                businessId = action.businessId,
                details = state.value.transactionDetails,
            )
            is PaymentAction.RemoveSplitPayment -> updateState { s ->
                recalculated(s.copy(splitPayments = s.splitPayments.filterNot { it.paymentId == action.payment.paymentId }))
            }
            is PaymentAction.UpdateTransactionDetails -> updateState { it.copy(transactionDetails = action.details) }
            is PaymentAction.ToggleDiscountDialog -> updateState { it.copy(showDiscountDialog = action.show) }
            is PaymentAction.RefreshCheckoutDiscounts -> screenModelScope.launch {
                // Each refresh runs in its own coroutine and none is cancelled, so whichever build
                // finishes last sets the discounts.
                val discounts = checkoutDiscountBuilder.build(action.order)
                updateState { it.copy(checkoutDiscounts = discounts) }
            }
            PaymentAction.ReinitializePaymentStates -> reinitialize()
            is PaymentAction.SetExchangeLeftover -> setExchangeLeftover(action)
            PaymentAction.CancelExchange -> cancelExchange()
            is PaymentAction.SetStoreCreditQuery -> updateState {
                // A new query clears the previous message but keeps the earlier lookup status and
                // credit until the next lookup.
                it.copy(storeCredit = it.storeCredit.copy(query = action.query, message = null))
            }
            is PaymentAction.LookupStoreCredit -> lookupStoreCredit(action.businessId)
            is PaymentAction.ApplyStoreCredit -> applyStoreCredit(action)
        }
    }

    fun consumeEvent() {
        updateState { it.copy(event = null) }
    }

    /** Settled tenders, change and what is still due, from the split payments and the total. */
    private fun recalculated(s: PaymentUiState): PaymentUiState {
        // The exchange credit is folded in before change is worked out, so it counts against the
        // total ahead of the other tenders.
        val tenders = if (s.exchange != null) s.splitPayments.withExchangeCredit(s.exchange, s.totalAmount) else s.splitPayments
        val withChange = tenders.withChangeFor(s.totalAmount)
        val received = withChange.receivedAmount()
        // Change counts only from settled tenders, and remainingAmount nets it off what was
        // received. For example, with a total of 1000 and 1200 received with 200 change, remaining
        // is 1000 - (1200 - 200) = 0; with 600 received and no change, remaining is 400.
        val change = withChange.filter { it.isSettled() }.sumOf { it.change }
        return s.copy(
            splitPayments = withChange,
            payments = withChange,
            paidAmount = received,
            change = change,
            remainingAmount = s.totalAmount - (received - change),
        )
    }

    private fun initializePayment(totalAmount: Int, order: OrderDomain?) {
        // Store-credit availability comes from the policy and subscription streams, not from the
        // sale, so it is carried over into the fresh state.
        val keepStoreCredit = state.value.storeCreditAvailable
        // A sale started from the store-credit book opens on that holder's credit.
        val use = storeCreditUseRouter.useFor(order?.orderId)
        updateState {
            recalculated(
                PaymentUiState(
                    totalAmount = totalAmount,
                    currentOrderId = order?.orderId,
                    storeCreditAvailable = keepStoreCredit,
                    selectedPaymentMethod = use?.let { PaymentMethod.STORE_CREDIT },
                    storeCredit = StoreCreditTenderUi(query = use?.holderKey.orEmpty()),
                )
            )
        }
        // With no order, the state is reset, and no streams or recovery are started.
        order ?: return
        observeBusiness(order.businessId)
        observeExchange(order.orderId)
        screenModelScope.launch {
            // Tenders already recorded for this order (a resumed sale) come back as split payments.
            val recovered = mpesaPaymentDraftGateway.recoverDraftPayments(order.orderId, order.payment.filterNotNull())
            // The sale may have changed while the drafts were being recovered, so they are applied
            // only if the same order is still current. Only settled drafts become tenders.
            if (recovered.isNotEmpty() && state.value.currentOrderId == order.orderId) {
                updateState { recalculated(it.copy(splitPayments = recovered.filter { p -> p.isSettled() })) }
            }
            // An M-Pesa prompt still waiting for this order is picked up again.
            val pending = mpesaPaymentDraftGateway.findResumablePendingPayment(order.orderId) ?: return@launch
            // The checkout id is the stored reference number, or the payment id when no reference
            // was saved.
            val checkoutRequestId = pending.transactionDetails.referenceNumber ?: pending.paymentId
            updateState {
                it.copy(
                    isMpesaLoading = true,
                    pendingPaymentMethod = PaymentMethod.M_PESA,
                    currentIdempotencyKey = pending.idempotencyKey,
                    currentMpesaAmount = pending.paidAmount,
                )
            }
            // The loading flags were set just before this, so finalizeMpesaPayment will accept a
            // confirmation for this checkout.
            startMpesaReconciliation(
                checkoutRequestId = checkoutRequestId,
                expectedAmount = pending.paidAmount,
                orderId = order.orderId,
                businessId = order.businessId,
                phoneNumber = pending.transactionDetails.accountNumber.orEmpty(),
                totalAmount = pending.totalAmount,
            )
        }
    }

    private fun reinitialize() {
        // Cancelling the reconciliation and exchange jobs keeps late results from landing in the
        // new blank state. The business streams keep running, and observedBusinessId is kept.
        reconciliationJobs.forEach { it.cancel() }
        reconciliationJobs = emptyList()
        exchangeJob?.cancel()
        exchangeJob = null
        val keepStoreCredit = state.value.storeCreditAvailable
        updateState { PaymentUiState(storeCreditAvailable = keepStoreCredit) }
    }

    private fun observeBusiness(businessId: String) {
        // A blank id, or the business already being observed, leaves the running streams as they
        // are.
        if (businessId.isBlank() || observedBusinessId == businessId) return
        observedBusinessId = businessId
        businessJobs.forEach { it.cancel() }
        businessJobs = listOf(
            screenModelScope.launch {
                // latestPolicy is updated before each policy reaches the collector, so
                // showExchange can read it without waiting.
                returnPolicyLocalRepository.observePolicy(businessId)
                    .onEach { latestPolicy = it }
                    .collect(StoreCreditPolicyCollector(this@PaymentScreenModel))
            },
            screenModelScope.launch {
                subscriptionRepository.observeStatus().collect(SubscriptionStatusCollector(this@PaymentScreenModel))
            },
        )
    }

    private fun observeExchange(orderId: String) {
        exchangeJob?.cancel()
        // Only one pending-exchange stream runs at a time, for the most recently initialized
        // order.
        exchangeJob = screenModelScope.launch {
            exchangeLocalRepository.observePendingExchange(orderId).collect(PendingExchangeCollector(this@PaymentScreenModel))
        }
    }

    internal fun applyStoreCreditAvailability() {
        // Store credit is available only when both flags are true; either flag being false turns
        // it off.
        updateState { it.copy(storeCreditAvailable = policyAllowsStoreCredit && planAllowsStoreCredit) }
    }

    /** Shows the credit of a pending exchange as the first tender of this sale, or clears it. */
    internal suspend fun showExchange(pending: PendingExchangeDomain?) {
        // A null exchange, or an exchange that belongs to another order than the current one,
        // clears any exchange shown, and the totals are recalculated without its credit.
        if (pending == null || pending.orderId != state.value.currentOrderId) {
            updateState { recalculated(it.copy(exchange = null)) }
            return
        }
        // The exchange can arrive before the policy stream, so the policy is read once then.
        val policy = latestPolicy ?: returnPolicyLocalRepository.observePolicy(pending.businessId).first()
        // The sold items of the source order let each returned line show its unit. If the lookup
        // fails, the list is empty and returnedItemText falls back to the bare quantity.
        val soldItems = (orderLocalRepository.getOrderById(pending.sourceOrderId) as? DataResult.Success)?.data?.items.orEmpty()
        val returned = pending.returnDraft.lines.joinToString(", ") { line ->
            returnedItemText(line, soldItems.firstOrNull { it.id == line.orderItemId })
        }
        // With no stored choice, a policy of CASHIER_CHOOSES shows REFUND as the default, while
        // any other policy mode is shown as fixed. The credit is rounded to whole units; for
        // example, 249.5 becomes 250.
        val allowed = policy.leftoverMode
        val exchange = PaymentExchangeUi(
            orderId = pending.orderId,
            businessId = pending.businessId,
            returnId = pending.returnDraft.id,
            credit = pending.credit.roundToInt(),
            exchangeMode = policy.exchangeMode,
            allowedLeftover = allowed,
            leftoverChoice = pending.leftoverChoice
                ?: if (allowed == LeftoverMode.CASHIER_CHOOSES) LeftoverMode.REFUND else allowed,
            refundMethod = pending.refundMethod,
            customerPhone = pending.customerPhone.orEmpty(),
            customerName = pending.customerName.orEmpty(),
            creditHolder = policy.creditHolder,
            returnedItems = returned,
        )
        // The REFUND default shown under CASHIER_CHOOSES is not stored here; only a mode fixed by
        // the policy is written below.
        updateState { recalculated(it.copy(exchange = exchange)) }
        // The settlement reads the stored choice, so a leftover mode the store's policy fixes is
        // stored as shown.
        if (pending.leftoverChoice == null && allowed != LeftoverMode.CASHIER_CHOOSES) {
            exchangeLocalRepository.setLeftoverChoice(
                pending.orderId, allowed, pending.refundMethod, pending.customerPhone.orEmpty(), pending.customerName.orEmpty(),
            )
        }
    }

    private fun setExchangeLeftover(action: PaymentAction.SetExchangeLeftover) {
        val exchange = state.value.exchange ?: return
        // The screen shows the new choice at once. If saving it fails, a snackbar is raised, but
        // the choice shown is not reverted.
        updateState {
            recalculated(
                it.copy(
                    exchange = exchange.copy(
                        leftoverChoice = action.choice,
                        refundMethod = action.refundMethod,
                        customerPhone = action.customerPhone,
                        customerName = action.customerName,
                    )
                )
            )
        }
        screenModelScope.launch {
            val result = exchangeLocalRepository.setLeftoverChoice(
                orderId = exchange.orderId,
                choice = action.choice,
                refundMethod = action.refundMethod,
                customerPhone = action.customerPhone,
                customerName = action.customerName,
            )
            if (result is DataResult.Error) {
                updateState { it.copy(event = PaymentEvent.ShowSnackbar("Couldn't save the leftover choice. Try again.")) }
            }
        }
    }

    private fun cancelExchange() {
        val exchange = state.value.exchange ?: return
        // The exchange is removed from the state only after the repository confirms the
        // cancellation, and the ExchangeUndone event carries the order and business for the
        // caller.
        screenModelScope.launch {
            val result = exchangeLocalRepository.cancelExchange(
                orderId = exchange.orderId,
                customerName = exchange.customerName,
                customerPhone = exchange.customerPhone,
                cancelledBy = "",
            )
            when (result) {
                is DataResult.Success -> updateState {
                    recalculated(it.copy(exchange = null)).copy(
                        event = PaymentEvent.ExchangeUndone(
                            orderId = exchange.orderId,
                            businessId = exchange.businessId,
                            message = "Exchange cancelled. The returned items are back on the sale.",
                        )
                    )
                }
                is DataResult.Error -> updateState {
                    it.copy(event = PaymentEvent.ShowSnackbar("Couldn't cancel the exchange. Try again."))
                }
            }
        }
    }

    private fun addSplitPayment(
        method: PaymentMethod,
        paidAmount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        details: TransactionDetails,
        paymentId: String = Uuid.random().toString(),
    ) {
        // An amount of zero or less adds no tender.
        if (paidAmount <= 0) return
        val payment = PaymentDomain(
            paymentId = paymentId,
            orderId = orderId,
            businessId = businessId,
            totalAmount = totalAmount,
            paidAmount = paidAmount,
            method = method,
            status = PaymentStatus.COMPLETED,
            transactionDetails = details,
        )
        // A tender with the same paymentId is replaced rather than added, so booking an M-Pesa
        // payment under its checkout id twice still leaves one tender. The entered transaction
        // details are cleared for the next tender.
        updateState { s ->
            recalculated(
                s.copy(
                    totalAmount = totalAmount,
                    currentOrderId = orderId,
                    splitPayments = s.splitPayments.filterNot { it.paymentId == paymentId } + payment,
                    transactionDetails = TransactionDetails(),
                )
            )
        }
    }

    private fun lookupStoreCredit(businessId: String) {
        // The query is trimmed before use, and a blank query starts no lookup.
        val query = state.value.storeCredit.query.trim()
        if (query.isBlank()) return
        updateState { it.copy(storeCredit = it.storeCredit.copy(status = StoreCreditLookupStatus.LOOKING, message = null)) }
        screenModelScope.launch {
            // The tender records the query that was searched, which may differ from the text typed
            // while the lookup was running.
            val tender = when (val result = storeCreditRepository.lookup(businessId, query)) {
                is StoreCreditLookupResult.Found -> StoreCreditTenderUi(
                    query = query,
                    status = StoreCreditLookupStatus.FOUND,
                    credit = result.credit,
                )
                is StoreCreditLookupResult.PendingUpload -> StoreCreditTenderUi(
                    query = query,
                    status = StoreCreditLookupStatus.FOUND,
                    credit = StoreCreditBalance(
                        holderPhone = query.takeUnless { it.uppercase().startsWith(STORE_CREDIT_CODE_PREFIX) },
                        holderName = result.holderName,
                        holderCode = query.takeIf { it.uppercase().startsWith(STORE_CREDIT_CODE_PREFIX) }?.uppercase(),
                        balance = result.amount,
                        credits = 1,
                    ),
                )
                // The whole tender state, including any earlier credit, is replaced by the outcome
                // of the lookup.
                StoreCreditLookupResult.NotFound -> StoreCreditTenderUi(
                    query = query, status = StoreCreditLookupStatus.NOT_FOUND, message = "No store credit found for $query.",
                )
                StoreCreditLookupResult.Offline -> StoreCreditTenderUi(
                    query = query, status = StoreCreditLookupStatus.OFFLINE, message = "Store credit needs a connection.",
                )
                is StoreCreditLookupResult.Failed -> StoreCreditTenderUi(
                    query = query, status = StoreCreditLookupStatus.FAILED, message = result.message,
                )
            }
            updateState { it.copy(storeCredit = tender) }
        }
    }

    private fun applyStoreCredit(action: PaymentAction.ApplyStoreCredit) {
        val tender = state.value.storeCredit
        // The tender needs a credit found by an earlier lookup, and store credit must be available
        // as a tender.
        val credit = tender.credit ?: return
        if (!state.value.storeCreditAvailable) return
        // The amount used is the smallest of the request, the balance converted with toInt, and
        // what is still due (never below zero). For example, a request of 500 with a balance of
        // 320 and 200 due uses 200.
        val usable = minOf(action.amount, credit.balance.toInt(), state.value.remainingAmount.coerceAtLeast(0))
        if (usable <= 0) {
            updateState { it.copy(storeCredit = it.storeCredit.copy(message = "Nothing left to pay with store credit.")) }
            return
        }
        // The tender references the holder by code first, then by phone, and last by the raw
        // query.
        val holder = credit.holderCode ?: credit.holderPhone ?: tender.query
        addSplitPayment(
            method = PaymentMethod.STORE_CREDIT,
            paidAmount = usable,
            totalAmount = action.totalAmount,
            orderId = action.orderId,
            businessId = action.businessId,
            details = TransactionDetails(referenceNumber = holder, notes = credit.holderName),
        )
        // After a successful apply, the tender form is reset so the next lookup starts empty.
        updateState { it.copy(storeCredit = StoreCreditTenderUi()) }
    }

    private fun initiateMpesaPayment(
        phoneNumber: String,
        amount: Int,
        orderId: String,
        businessId: String,
        totalAmount: Int,
    ) {
        // Loading is set synchronously below, before the coroutine starts, so a second tap while a
        // prompt is being sent is ignored here.
        if (state.value.isMpesaLoading || amount <= 0) return
        if (!networkMonitor.isConnected.value) {
            updateState { it.copy(mpesaErrorMessage = "M-Pesa needs an internet connection.") }
            return
        }
        updateState { it.copy(isMpesaLoading = true) }
        screenModelScope.launch {
            // A retry of the same amount for the same order reuses the attempt's key, so the
            // backend never charges twice for one prompt.
            val existing = mpesaPaymentDraftGateway.findExistingPendingAttempt(orderId, amount)
            // The key decides which draft the request belongs to: when a matching attempt already
            // exists, its key is sent again.
            val idempotencyKey = existing?.idempotencyKey ?: Uuid.random().toString()
            updateState {
                it.copy(
                    isMpesaLoading = true,
                    isWaitingForConfirmation = true,
                    mpesaErrorMessage = null,
                    currentIdempotencyKey = idempotencyKey,
                    currentMpesaAmount = amount,
                    pendingPaymentMethod = PaymentMethod.M_PESA,
                    currentOrderId = orderId,
                    totalAmount = totalAmount,
                )
            }
            analyticsTracker.track(AnalyticsEvent.PaymentInitiated(method = "M_PESA", amount = amount.toDouble()))
            // Only a new attempt stores a pending draft, and the draft is saved under the
            // idempotency key as its checkout id. A retried attempt keeps its existing draft.
            if (existing == null) {
                mpesaPaymentDraftGateway.persistPending(
                    checkoutRequestId = idempotencyKey,
                    idempotencyKey = idempotencyKey,
                    amount = amount,
                    totalAmount = totalAmount,
                    orderId = orderId,
                    businessId = businessId,
                    phoneNumber = phoneNumber,
                )
            }
            val result = mpesaRepository.initiateStkPush(
                PaymentRequest(
                    businessId = businessId,
                    phoneNumber = phoneNumber,
                    amount = amount.toString(),
                    accountReference = orderId,
                    description = "Payment for order $orderId",
                    idempotencyKey = idempotencyKey,
                )
            )
            val paymentResult = result.getOrNull()
            val checkoutRequestId = paymentResult?.checkoutRequestId
            // The prompt counts as sent only when the backend reports success or pending and
            // returns a non-blank checkout id. Anything else takes the failure branch.
            if (paymentResult != null && (paymentResult.isSuccess || paymentResult.isPending) && !checkoutRequestId.isNullOrBlank()) {
                // This field also carries the success notice shown to the cashier.
                updateState { it.copy(mpesaErrorMessage = "Prompt sent. Ask the customer to enter their M-Pesa PIN.") }
                replaceDraftAndReconcile(
                    paymentResult = paymentResult,
                    idempotencyKey = idempotencyKey,
                    amount = amount,
                    totalAmount = totalAmount,
                    orderId = orderId,
                    businessId = businessId,
                    phoneNumber = phoneNumber,
                )
            } else {
                // The error text comes from the backend result first, then from the exception, and
                // last from a fixed message.
                val message = paymentResult?.message ?: result.exceptionOrNull()?.message ?: "Couldn't send the M-Pesa prompt."
                analyticsTracker.track(AnalyticsEvent.PaymentFailed(method = "M_PESA", reason = message))
                // The local attempt row keyed by this idempotency key is deleted, and the loading
                // and waiting flags are cleared so that another prompt can be started.
                paymentLocalRepository.deletePayment("mpesa-attempt:$idempotencyKey")
                updateState {
                    it.copy(
                        isMpesaLoading = false,
                        isWaitingForConfirmation = false,
                        currentCheckoutRequestId = null,
                        mpesaErrorMessage = message,
                    )
                }
            }
        }
    }

    internal suspend fun replacePendingDraft(
        checkoutRequestId: String?,
        idempotencyKey: String,
        amount: Int,
        totalAmount: Int,
        businessId: String,
        orderId: String,
        phoneNumber: String,
    ) {
        // With no checkout id there is nothing to re-key, so the stored draft stays as it is.
        if (checkoutRequestId.isNullOrBlank()) return
        mpesaPaymentDraftGateway.replacePending(
            checkoutRequestId = checkoutRequestId,
            idempotencyKey = idempotencyKey,
            amount = amount,
            totalAmount = totalAmount,
            orderId = orderId,
            businessId = businessId,
            phoneNumber = phoneNumber,
        )
    }

    /** Waits for the STK payment through the realtime payment row and by polling its status. */
    internal fun startMpesaReconciliation(
        checkoutRequestId: String?,
        expectedAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String,
        totalAmount: Int,
    ) {
        // Without a checkout id nothing can be watched, so the state is left unchanged.
        if (checkoutRequestId.isNullOrBlank()) return
        // Only one checkout is reconciled at a time; the jobs of a previous checkout stop before
        // the new ones start.
        reconciliationJobs.forEach { it.cancel() }
        updateState { it.copy(currentCheckoutRequestId = checkoutRequestId, isMpesaLoading = true) }
        // The two jobs race: the local payment row and the status polling each try to finalize the
        // payment, and finalizeMpesaPayment accepts only the first.
        reconciliationJobs = listOf(
            screenModelScope.launch {
                paymentLocalRepository.observePayment(checkoutRequestId).collect(
                    MpesaPaymentCollector(
                        model = this@PaymentScreenModel,
                        checkoutRequestId = checkoutRequestId,
                        amount = expectedAmount,
                        totalAmount = totalAmount,
                        orderId = orderId,
                        businessId = businessId,
                        phoneNumber = phoneNumber,
                    )
                )
            },
            screenModelScope.launch {
                runMpesaStatusPolling(checkoutRequestId, expectedAmount, totalAmount, orderId, businessId, phoneNumber)
            },
        )
    }

    /** The locally stored payment of [checkoutRequestId] once the callback has confirmed it. */
    internal suspend fun resolveConfirmedMpesaPayment(checkoutRequestId: String): PaymentDomain? {
        // A failed lookup or a missing row gives null, as does a row that is not yet settled.
        val payment = (paymentLocalRepository.getPaymentById(checkoutRequestId) as? DataResult.Success)?.data
            ?: return null
        return payment.takeIf { it.isSettled() }
    }

    /** Books a confirmed M-Pesa payment as a tender once, and stops waiting for it. */
    internal fun finalizeMpesaPayment(
        amount: Int,
        totalAmount: Int,
        orderId: String,
        businessId: String,
        phoneNumber: String,
        checkoutRequestId: String,
        source: String,
    ) {
        val s = state.value
        // Only a confirmation for the checkout still being waited on, while loading is on, is
        // booked. Because the state below clears both, the slower of the two reconciliation jobs
        // returns here without adding a second tender.
        if (s.currentCheckoutRequestId != checkoutRequestId || !s.isMpesaLoading) return
        addSplitPayment(
            method = PaymentMethod.M_PESA,
            paidAmount = amount,
            totalAmount = totalAmount,
            orderId = orderId,
            businessId = businessId,
            details = TransactionDetails(referenceNumber = checkoutRequestId, accountNumber = phoneNumber, notes = source),
            paymentId = checkoutRequestId,
        )
        updateState {
            it.copy(
                isMpesaLoading = false,
                isWaitingForConfirmation = false,
                currentCheckoutRequestId = null,
                pendingPaymentMethod = null,
                mpesaErrorMessage = null,
                event = PaymentEvent.ShowSnackbar("M-Pesa payment received."),
            )
        }
        analyticsTracker.track(AnalyticsEvent.PaymentCompleted(method = "M_PESA", amount = amount.toDouble(), retried = false))
        // The field is emptied before the jobs are cancelled, so a later reconciliation or
        // reinitialize finds nothing of this checkout left to cancel.
        val others = reconciliationJobs
        reconciliationJobs = emptyList()
        others.forEach { it.cancel() }
    }
}
