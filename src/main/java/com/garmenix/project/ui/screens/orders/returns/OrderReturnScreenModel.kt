/*
 * Drives the return form for one order. load starts three collectors: the return source, the
 * approval requests for the order, and the business's customers. Each folds its emissions into the
 * single UI state, while init follows connectivity for the model's whole life. onAction turns each
 * action into a state copy, and the actions that change the actor, basket or outcome re-run
 * withApproval so the approval blocker stays current. Submit validates with formProblem, then
 * either saves the return with its stock or, for an exchange, saves a pending exchange plus a new
 * order. Both success paths ask the background sync to push, and failures become snackbar events.
 */
package com.garmenix.project.ui.screens.orders.returns

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.OrderReturnDataUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.OrderReturnCalculator
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.ReturnApprovalRequestRules
import com.garmenix.project.domain.utils.ReturnApprovalRules
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits
import com.garmenix.project.domain.utils.normalizePhone
import com.garmenix.project.domain.utils.realCustomerName
import com.garmenix.project.domain.utils.searchCustomers
import com.garmenix.project.domain.utils.toKenyanMobileE164
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalBlockMessage
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalRequestSentMessage
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnSavedMessage
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.screens.customers.form.toNewCustomer
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.GenerateCode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Filled into the reason when a damaged line is chosen; matching this text also marks a reason as
 * auto-filled, so it can later be replaced or cleared.
 */
private const val DAMAGED_REASON = "Damaged"

/**
 * Used instead of DAMAGED_REASON when any damaged line is perishable.
 */
private const val DAMAGED_OR_EXPIRED_REASON = "Damaged or expired"

/**
 * Most customer suggestions shown under the exchange name field.
 */
private const val CUSTOMER_MATCH_LIMIT = 3

/**
 * Uuid.random supplies the ids for returns, return lines and approval requests, so the
 * experimental API needs the opt-in.
 */
@OptIn(ExperimentalUuidApi::class)
class OrderReturnScreenModel(
    private val dataUseCase: OrderReturnDataUseCase,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val exchangeLocal: ExchangeLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val approvalLocal: ReturnApprovalRequestLocalRepository,
    private val customerLocal: CustomerLocalRepository,
    networkMonitor: NetworkMonitor,
) : BaseScreenModel<OrderReturnUiState, OrderReturnAction, OrderReturnEvent>() {
    /**
     * Connectivity is followed independently of load; isOnline survives a change of order and
     * picks the wording of the approval-sent snackbar.
     */
    init {
        screenModelScope.launch {
            networkMonitor.isConnected.collect { online -> updateState { copy(isOnline = online) } }
        }
    }

    /**
     * While this job is active, load skips an order equal to the one already in state.
     */
    private var sourceJob: Job? = null

    /**
     * This job and the customers job are cancelled and replaced on every load that isn't skipped,
     * and on dispose, so only the latest order is followed.
     */
    private var approvalJob: Job? = null

    private var customersJob: Job? = null

    override fun initState(): OrderReturnUiState = OrderReturnUiState()

    /**
     * The state-only branches are synchronous copies; Load, RequestApproval, CancelApprovalRequest
     * and Submit can start coroutines.
     */
    override fun onAction(action: OrderReturnAction) {
        when (action) {
            is OrderReturnAction.Load -> load(action.order)
            is OrderReturnAction.SetActor -> updateState {
                // The approval rules take the actor's role, so a role change can add or lift a
                // block.
                copy(actorRole = action.role, actorId = action.userId).withApproval()
            }

            // The form opens only for an eligible order. The approved draft is applied first so
            // withApproval judges the approved basket, and the exchange customer is filled last,
            // only if both of its fields are empty.
            OrderReturnAction.OpenForm -> updateState {
                copy(
                    isFormOpen = ineligibility == null,
                    showErrors = false,
                ).withApprovedDraft().withApproval().withOrderCustomer()
            }

            is OrderReturnAction.SetExchangeCustomerName -> updateState {
                // Title-case as they type, and drop a picked customer whose
                // name no longer matches the typed one.
                val name = action.name.toTitleCase().take(60)
                // The picked id is kept only while that customer's full name equals the new
                // title-cased name exactly; picking "Jane Doe" and then typing one more letter
                // drops the link.
                val linked = exchangeCustomerId
                    ?.takeIf { id ->
                        customers.any { it.customerId == id && it.fullName == name }
                    }
                // A blank name clears the suggestions; otherwise the searchCustomers results are
                // capped at CUSTOMER_MATCH_LIMIT.
                copy(
                    exchangeCustomerName = name,
                    exchangeCustomerId = linked,
                    exchangeCustomerMatches = if (name.isBlank()) emptyList()
                    else searchCustomers(customers, name).take(CUSTOMER_MATCH_LIMIT),
                )
            }

            is OrderReturnAction.SetExchangeCustomerPhone -> updateState {
                // The field holds the local-digit form; formProblem and startExchange normalise it
                // again before validating or saving.
                copy(exchangeCustomerPhone = kenyanMobileLocalDigits(action.phone))
            }

            is OrderReturnAction.PickExchangeCustomer -> updateState {
                // A picked suggestion fills the name, phone and id together and hides the
                // suggestions.
                withExchangeCustomer(action.customer)
            }

            // Dropping the id means a later exchange looks up or creates the customer again
            // through savedCustomerId.
            OrderReturnAction.ClearExchangeCustomer -> updateState {
                copy(
                    exchangeCustomerName = "",
                    exchangeCustomerPhone = "",
                    exchangeCustomerId = null,
                    exchangeCustomerMatches = emptyList(),
                )
            }

            OrderReturnAction.RequestApproval -> requestApproval()

            OrderReturnAction.CancelApprovalRequest -> cancelApprovalRequest()

            OrderReturnAction.DismissApprovalDecision -> {
                // Leave the form and remember the decided request as dismissed.
                val dismissedId = state.value.approvalRequest?.id
                resetForm()
                // With no request, the form still closes and nothing is recorded.
                if (dismissedId != null) {
                    updateState {
                        copy(dismissedRequestIds = dismissedRequestIds + dismissedId)
                    }
                }
            }

            OrderReturnAction.CloseForm -> resetForm()

            is OrderReturnAction.SetQuantity -> setQuantity(action.orderItemId, action.quantity)

            is OrderReturnAction.SetDisposition -> updateState {
                // A later choice for the same item replaces the earlier one in the map.
                val updated = dispositions + (action.orderItemId to action.disposition)

                // Damaged lines default the reason to "Damaged", or to
                // "Damaged or expired" when any of them is perishable, unless
                // the cashier has written a reason of their own.
                val damagedLines = lines.filter { line ->
                    val isDamaged = updated[line.item.id] == ReturnDisposition.DAMAGED
                    // A damaged disposition counts only on a line with a positive quantity, so
                    // marking an unchosen line damaged leaves the reason alone.
                    isDamaged && (quantities[line.item.id] ?: 0.0) > 0.0
                }
                val autoReason = if (damagedLines.any { it.isPerishable }) DAMAGED_OR_EXPIRED_REASON else DAMAGED_REASON
                // A reason equal to either auto text is treated as auto-filled, even if the
                // cashier typed it by hand.
                val isAutoReason = reason == DAMAGED_REASON || reason == DAMAGED_OR_EXPIRED_REASON

                // For example, a reason of "Damaged" whose only damaged line is switched to
                // RESTOCK leaves damagedLines empty, so the reason is cleared; a typed "Torn seam"
                // is kept in every case.
                val nextReason = when {
                    damagedLines.isNotEmpty() && (reason.isBlank() || isAutoReason) ->
                        autoReason

                    damagedLines.isEmpty() && isAutoReason ->
                        ""

                    else -> reason
                }
                copy(dispositions = updated, reason = nextReason)
            }

            is OrderReturnAction.SetOutcome -> updateState {
                // The total depends on the outcome, zero for REPLACE, and coverage of a request
                // checks the outcome, so both are recomputed.
                copy(
                    outcome = action.outcome,
                    refundTotal = refundTotal(lines, quantities, action.outcome),
                ).withApproval()
            }
            is OrderReturnAction.SetReason -> updateState { copy(reason = action.reason) }
            is OrderReturnAction.SetRefundMethod -> updateState { copy(refundMethod = action.method) }
            is OrderReturnAction.SetRefundReference -> updateState {
                copy(refundReference = action.reference)
            }

            is OrderReturnAction.SetNote -> updateState { copy(note = action.note) }

            is OrderReturnAction.Submit -> submit(action.userId)

            // Clears the one-shot event slot so a following event can be set.
            OrderReturnAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    /**
     * Pre-fill the exchange customer from the order's linked customer, or from
     * the sale's customer name, while both customer fields are still empty.
     */
    private fun OrderReturnUiState.withOrderCustomer(): OrderReturnUiState {
        // Anything already typed wins, so reopening the form never overwrites the cashier's entry.
        if (exchangeCustomerName.isNotBlank() || exchangeCustomerPhone.isNotBlank()) return this
        // A linked id with no match among the loaded customers falls back to the sale's name;
        // realCustomerName can return null, which leaves the name empty.
        val linked = order?.linkedCustomerId?.let { id -> customers.firstOrNull { it.customerId == id } }
        return when {
            linked != null -> withExchangeCustomer(linked)
            else -> copy(exchangeCustomerName = order?.customerName.realCustomerName().orEmpty())
        }
    }

    /**
     * Used both for a picked suggestion and for the order's linked customer.
     */
    private fun OrderReturnUiState.withExchangeCustomer(customer: CustomerDomain): OrderReturnUiState =
        copy(
            exchangeCustomerName = customer.fullName,
            exchangeCustomerPhone = kenyanMobileLocalDigits(customer.phone),
            exchangeCustomerId = customer.customerId,
            exchangeCustomerMatches = emptyList(),
        )

    private fun load(order: OrderDomain) {
        // The same order can be offered again while its collectors still run.
        if (state.value.order == order && sourceJob?.isActive == true) return
        // An equal order whose source job has finished, or any other order, cancels the old source
        // collector before a new one starts.
        sourceJob?.cancel()

        updateState {
            // Keep whatever is in the form when it is the same order being
            // refreshed; anything else is a different sale and starts clean.
            if (this.order?.orderId == order.orderId) {
                // Matched by orderId rather than equality, so an updated copy of the same sale
                // keeps the form inputs while the collectors rebuild the derived data.
                copy(order = order)
            } else {
                // The actor, the dismissed requests and the connectivity flag don't belong to any
                // one sale, so they carry over.
                OrderReturnUiState(
                    order = order,
                    actorRole = actorRole,
                    actorId = actorId,
                    dismissedRequestIds = dismissedRequestIds,
                    isOnline = isOnline,
                )
            }
        }
        // Each emission goes through applySource with the order captured here, not whatever is in
        // state at that moment.
        sourceJob = screenModelScope.launch {
            dataUseCase.observe(order).collect { source ->
                applySource(order, source)
            }
        }

        // Approval requests for this order are followed separately from the
        // return calculation.
        approvalJob?.cancel()
        // Only the first request in each emitted list is used, and the draft is applied before the
        // blocker is recomputed.
        approvalJob = screenModelScope.launch {
            approvalLocal.observeRequestsForOrder(order.orderId).collect { requests ->
                updateState { copy(approvalRequest = requests.firstOrNull()).withApprovedDraft().withApproval() }
            }
        }

        // The business's customers, searched when naming an exchange customer.
        customersJob?.cancel()
        // The list is replaced wholesale; suggestions already shown are refreshed only when the
        // name changes.
        customersJob = screenModelScope.launch {
            customerLocal.observeCustomers(order.businessId).collect { customers ->
                updateState { copy(customers = customers) }
            }
        }
    }

    /**
     * Bring an approved request's lines, outcome, reason and note into the form;
     * runs once per request ([appliedApprovalId]).
     */
    internal fun OrderReturnUiState.withApprovedDraft(): OrderReturnUiState {
        val request = approvalRequest ?: return this
        // Later emissions of an applied request don't overwrite the cashier's edits. resetForm
        // clears appliedApprovalId, so the same approved request is applied again after a reset.
        if (request.status != ReturnApprovalStatus.APPROVED || appliedApprovalId == request.id) return this
        val approved = request.linesToReturn
        // Quantities and dispositions are replaced, not merged, so an item outside the request
        // drops to nothing.
        val draftQuantities = approved.associate { it.orderItemId to it.quantity }
        // While lines are still empty this total is 0.0; applySource recomputes it once the source
        // emits.
        return copy(
            quantities = draftQuantities,
            dispositions = approved.associate { it.orderItemId to it.disposition },
            outcome = request.outcome,
            refundTotal = refundTotal(lines, draftQuantities, request.outcome),
            reason = request.reason,
            note = request.note.orEmpty(),
            appliedApprovalId = request.id,
        )
    }

    /**
     * Rebuilds everything derived from the return source; it runs on every emission of the source
     * collector.
     */
    internal fun applySource(order: OrderDomain, source: OrderReturnSource) {
        val lines = OrderReturnCalculator.returnableLines(
            order,
            source.returns,
            source.policy,
            source.serviceProductIds,
            source.perishableProductIds,
        )
        // Eligibility is judged on the freshly built lines, not on those in state.
        val ineligibility = OrderReturnCalculator.ineligibility(order, source.policy, lines)
        updateState {
            // A chosen quantity survives only while its item is still a returnable line; if an
            // emission makes an item unreturnable, its quantity and its refund drop out.
            val kept = this.quantities.filterKeys { id ->
                lines.any { it.item.id == id && it.isReturnable }
            }
            copy(
                policy = source.policy,
                returns = source.returns,
                settledReturns = source.settledReturns,
                exchangeOrders = source.exchangeOrders,
                keptCredit = source.keptCredit,
                lines = lines,
                ineligibility = ineligibility,
                refundCap = OrderReturnCalculator.refundCap(order, source.returns),
                // Losing eligibility closes an open form.
                isFormOpen = isFormOpen && ineligibility == null,
                quantities = kept,
                refundTotal = refundTotal(lines, kept, outcome),
            ).withApproval()
        }
    }

    /**
     * Re-evaluate the approval blocker against the current outcome and basket,
     * clearing it when an [approvalRequest] already covers them.
     */
    internal fun OrderReturnUiState.withApproval(): OrderReturnUiState {
        // The sale time falls back to updatedAt; with neither timestamp, pastWindow receives null.
        val soldAt = order?.createdAt ?: order?.updatedAt
        // Unlike refundTotal, this ignores the outcome, so a REPLACE still counts its value
        // against the limit.
        val refundValue = OrderReturnCalculator.roundMoney(
            lines.sumOf { line ->
                OrderReturnCalculator.refundFor(line, quantities[line.item.id] ?: 0.0)
            }
        )
        val pastWindow = ReturnApprovalRules.pastWindow(policy, actorRole, soldAt, OraClock.now())
        // The window block takes precedence; the limit check runs only when no window block
        // stands, on the refund value and the summed quantity. For example, {a: 2.0, b: 1.5}
        // counts 3.5 items.
        val block = pastWindow ?: ReturnApprovalRules.overLimit(
            policy,
            actorRole,
            refundValue,
            quantities.values.sum(),
        )
        // A request covers the state only when it matches this order id, the outcome, the
        // quantities and the refund total; with no order, the id is empty.
        val covered = ReturnApprovalRequestRules.covers(
            approvalRequest,
            order?.orderId.orEmpty(),
            outcome,
            quantities,
            refundTotal,
        )
        // A covered block is cleared, so the blocker stands only while no matching request exists.
        return copy(approvalBlock = block.takeUnless { covered })
    }

    /** The refund for the chosen quantities; a replacement refunds nothing. */
    private fun refundTotal(
        lines: List<ReturnableLine>,
        quantities: Map<String, Double>,
        outcome: ReturnOutcome,
    ): Double {
        if (outcome == ReturnOutcome.REPLACE) return 0.0
        // An item missing from quantities contributes refundFor(line, 0.0), and the sum is rounded
        // once, not per line.
        return OrderReturnCalculator.roundMoney(
            lines.sumOf { line -> OrderReturnCalculator.refundFor(line, quantities[line.item.id] ?: 0.0) }
        )
    }

    /** The first reason the form can't be saved, or null when it can. */
    private fun OrderReturnUiState.formProblem(cashierId: String, checkApproval: Boolean): String? = when {
        // The checks run in this order and the first hit wins, so an ineligible order never
        // reports a missing reason.
        ineligibility != null -> "This order can't be returned"
        // RequestApproval turns this check off, because the block is what it asks to lift.
        checkApproval && approvalBlock != null -> approvalBlockMessage(approvalBlock)
        quantities.values.none { it > 0.0 } -> "Choose at least one item to return"
        reason.isBlank() -> "Add a reason for the return"
        // A 0.01 tolerance applies. For example, against a cap of 100.00, a total of 100.005
        // passes and 100.02 fails.
        outcome != ReturnOutcome.REPLACE && refundTotal > refundCap + 0.01 ->
            "The refund can't be more than ${refundCap.toKsh()}"

        outcome == ReturnOutcome.EXCHANGE && policy.exchangeMode == ExchangeMode.OFF ->
            "Exchanges are turned off in Store settings"
        // Exchange credit is kept in a customer's name.
        outcome == ReturnOutcome.EXCHANGE && exchangeCustomerName.realCustomerName() == null ->
            "Add the customer's name so their credit can be tracked"
        // A store that keeps credit by phone needs a valid phone number.
        outcome == ReturnOutcome.EXCHANGE &&
                policy.creditHolder == CreditHolder.PHONE &&
                exchangeCustomerPhone.normalizePhone() == null ->
            "Add the customer's phone. Your store keeps credit by phone"

        // Checked last, so any form problem is reported before a missing cashier.
        cashierId.isBlank() -> "No cashier is signed in"
        else -> null
    }

    private fun setQuantity(orderItemId: String, quantity: Double) {
        // An unknown item or an unreturnable line is ignored without feedback.
        val line = state.value.lines.firstOrNull { it.item.id == orderItemId } ?: return
        if (!line.isReturnable) return
        // The quantity is rounded, then clamped. For example, with 2.0 remaining, 3.0 becomes 2.0
        // and -1.0 becomes 0.0.
        val clamped = Quantity.round(quantity).coerceIn(0.0, line.remainingQuantity)
        updateState {
            // Zero removes the entry, so clearing a line leaves no zero quantity behind.
            val updated = if (clamped <= 0.0) quantities - orderItemId
            else quantities + (orderItemId to clamped)
            copy(
                quantities = updated,
                refundTotal = refundTotal(lines, updated, outcome),
            ).withApproval()
        }
    }

    private fun requestApproval() {
        val current = state.value
        val order = current.order ?: return
        // Without a block there is nothing to request.
        val block = current.approvalBlock ?: return
        // Blocks a second request while a save is marked in progress.
        if (current.isSaving) return

        // The signed-in actor stands in as the cashier and the block check is skipped, so every
        // other form problem must be solved before asking.
        val problem = current.formProblem(cashierId = current.actorId, checkApproval = false)
        if (problem != null) {
            updateState { copy(showErrors = true, event = OrderReturnEvent.ShowSnackbar(problem)) }
            return
        }

        val requestId = Uuid.random().toString()
        val request = ReturnApprovalRequestRules.create(
            requestId,
            order.businessId,
            order.orderId,
            current.actorId,
            block,
            current.outcome,
            current.refundTotal,
            current.refundMethod,
            current.reason,
            current.note,
            ReturnApprovalRequestRules.linesFor(current.lines, current.quantities, current.dispositions),
            order.createdAt ?: order.updatedAt,
            OraClock.now(),
        )

        // isSaving is set inside the coroutine and cleared on either result.
        screenModelScope.launch {
            updateState { copy(isSaving = true) }
            // The request is saved locally as unsynced, and the push is asked for only after that
            // save succeeds.
            when (val saved = approvalLocal.saveRequestUnsynced(request)) {
                is DataResult.Success -> {
                    updateState {
                        copy(
                            isSaving = false,
                            event = OrderReturnEvent.ShowSnackbar(
                                approvalRequestSentMessage(block, isOnline),
                            ),
                        )
                    }
                    backgroundSyncManager.requestPushNow("return-approval")
                }

                is DataResult.Error -> {
                    updateState {
                        copy(
                            isSaving = false,
                            event = OrderReturnEvent.ShowSnackbar(
                                "Couldn't save the request. ${friendlyErrorMessage(saved.message)}",
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun cancelApprovalRequest() {
        val request = state.value.approvalRequest ?: return
        // Only pending or approved requests can be cancelled; any other status is left unchanged.
        if (request.status != ReturnApprovalStatus.PENDING && request.status != ReturnApprovalStatus.APPROVED) return
        screenModelScope.launch {
            // A cancellation is a copy with status CANCELLED, saved and pushed the same way as a
            // new request; this path doesn't set isSaving.
            when (val saved = approvalLocal.saveRequestUnsynced(request.copy(status = ReturnApprovalStatus.CANCELLED))) {
                is DataResult.Success -> {
                    updateState { copy(event = OrderReturnEvent.ShowSnackbar("Request cancelled")) }
                    backgroundSyncManager.requestPushNow("return-approval")
                }
                is DataResult.Error -> updateState {
                    copy(event = OrderReturnEvent.ShowSnackbar(
                        "Couldn't cancel the request. ${friendlyErrorMessage(saved.message)}",
                    ))
                }
            }
        }
    }

    /**
     * Only form inputs return to defaults. The order, the source data, the approval request and
     * the dismissed ids stay, and the blocker is re-evaluated for the empty basket.
     */
    private fun resetForm() {
        updateState {
            copy(
                isFormOpen = false,
                refundTotal = 0.0,
                quantities = emptyMap(),
                dispositions = emptyMap(),
                reason = "",
                outcome = ReturnOutcome.REFUND,
                refundMethod = PaymentMethod.CASH,
                refundReference = "",
                note = "",
                showErrors = false,
                appliedApprovalId = null,
                exchangeCustomerName = "",
                exchangeCustomerPhone = "",
                exchangeCustomerId = null,
                exchangeCustomerMatches = emptyList(),
            ).withApproval()
        }
    }

    /** Saves the return with its stock, or hands an exchange over to [startExchange]. */
    private fun submit(userId: String) {
        val current = state.value
        val order = current.order ?: return
        if (current.isSaving) return

        // Only lines with a positive chosen quantity become lines of the return.
        val lines = current.lines.filter { (current.quantities[it.item.id] ?: 0.0) > 0.0 }
        // Here the block is checked, so a blocked basket saves only once a matching request has
        // cleared it.
        val problem = current.formProblem(cashierId = userId, checkApproval = true)
        if (problem != null) {
            updateState { copy(showErrors = true, event = OrderReturnEvent.ShowSnackbar(problem)) }
            return
        }

        // Only apply an approval that still covers what is being returned.
        val approval = current.approvalRequest?.takeIf {
            // A request that no longer matches isn't linked to the return, though the return can
            // still save when no block stands.
            ReturnApprovalRequestRules.covers(it, order.orderId, current.outcome, current.quantities, current.refundTotal)
        }
        val returnId = Uuid.random().toString()
        // Reason, reference and note are trimmed, and a blank reference or note is stored as null.
        val orderReturn = OrderReturnDomain(
            id = returnId,
            businessId = order.businessId,
            orderId = order.orderId,
            returnedBy = userId,
            reason = current.reason.trim(),
            outcome = current.outcome,
            refundAmount = current.refundTotal,
            refundMethod = current.refundMethod,
            refundReference = current.refundReference.trim().takeIf { it.isNotBlank() },
            note = current.note.trim().takeIf { it.isNotBlank() },
            returnedAt = OraClock.now(),
            approvalRequestId = approval?.id,
            lines = lines.map { line ->
                val quantity = current.quantities.getValue(line.item.id)
                // The getValue above can't fail, because lines holds only items with a positive
                // entry.
                OrderReturnLineDomain(
                    id = Uuid.random().toString(),
                    returnId = returnId,
                    businessId = order.businessId,
                    orderId = order.orderId,
                    orderItemId = line.item.id,
                    productId = line.item.productItemId,
                    variantId = line.item.variantId,
                    name = line.item.name,
                    quantity = quantity,
                    refundAmount = if (current.outcome == ReturnOutcome.REPLACE) 0.0 else {
                        // Per-line refunds aren't rounded here; only the header's refundAmount is
                        // the rounded total.
                        OrderReturnCalculator.refundFor(line, quantity)
                    },
                    // An approved line keeps its approved disposition; a service
                    // never goes back to stock; anything else takes the
                    // cashier's choice and is restocked by default.
                    disposition = approval?.linesToReturn
                        ?.firstOrNull { it.orderItemId == line.item.id }?.disposition
                        ?: when {
                            line.isService -> ReturnDisposition.NO_STOCK
                            else -> current.dispositions[line.item.id] ?: ReturnDisposition.RESTOCK
                        },
                )
            },
        )

        // An exchange refunds nothing; the return's value becomes the credit.
        if (current.outcome == ReturnOutcome.EXCHANGE) {
            // The header refund becomes zero while the line refunds stay, and the full total
            // passes as the expected credit. For example, a 1,200 return saves as a 0 refund with
            // 1,200 credit.
            startExchange(order, orderReturn.copy(refundAmount = 0.0), current.refundTotal, userId)
            return
        }

        screenModelScope.launch {
            updateState { copy(isSaving = true) }
            when (val saved = orderReturnLocal.saveReturnWithStock(orderReturn)) {
                is DataResult.Success -> {
                    // On success the form resets first, then isSaving is cleared and the message
                    // is built from the saved return.
                    resetForm()
                    updateState {
                        copy(
                            isSaving = false,
                            event = OrderReturnEvent.ShowSnackbar(returnSavedMessage(orderReturn)),
                        )
                    }
                    backgroundSyncManager.requestPushNow("order-return")
                }

                is DataResult.Error -> updateState {
                    copy(
                        isSaving = false,
                        event = OrderReturnEvent.ShowSnackbar(
                            "Couldn't save the return. ${friendlyErrorMessage(saved.message)}",
                        ),
                    )
                }
            }
        }
    }

    /**
     * Saves the return as a pending exchange together with a new order for the
     * customer, then announces the started exchange.
     */
    private fun startExchange(
        order: OrderDomain,
        orderReturn: OrderReturnDomain,
        creditExpected: Double,
        cashierId: String,
    ) {
        // One timestamp stamps both the pending exchange and the new order.
        val now = OraClock.now()
        // The new order's id is a generated code rather than a Uuid, and the pending exchange is
        // keyed by the same id.
        val exchangeOrderId = GenerateCode.generateCode()
        val current = state.value
        val customerName = current.exchangeCustomerName.trim()
        // This is null for a blank or invalid phone; formProblem has already required a valid one
        // when the store keeps credit by phone.
        val customerPhone = current.exchangeCustomerPhone.normalizePhone()
        val pending = PendingExchangeDomain(
            orderId = exchangeOrderId,
            businessId = order.businessId,
            sourceOrderId = order.orderId,
            returnDraft = orderReturn,
            credit = creditExpected,
            createdAt = now,
            customerPhone = customerPhone,
            customerName = customerName,
        )

        screenModelScope.launch {
            updateState { copy(isSaving = true) }
            // A picked customer is reused. Otherwise one is found or created, and a failed save
            // leaves linkedCustomerId null while the exchange still goes ahead.
            val customerId = current.exchangeCustomerId
                ?: savedCustomerId(order.businessId, customerName, customerPhone, cashierId)
            // The new order copies the sale's customerId, service type and price tier, but belongs
            // to the cashier and starts ACTIVE.
            val cart = OrderDomain(
                orderId = exchangeOrderId,
                businessId = order.businessId,
                userId = cashierId,
                customerId = order.customerId,
                customerName = customerName,
                linkedCustomerId = customerId,
                status = OrderStatus.ACTIVE,
                serviceType = order.serviceType,
                priceTier = order.priceTier,
                createdAt = now,
                updatedAt = now,
            )
            // The pending exchange and the new order are handed over together in one call.
            when (val saved = exchangeLocal.startExchange(pending, cart)) {
                is DataResult.Success -> {
                    // Unlike submit, the push is requested before the form resets.
                    backgroundSyncManager.requestPushNow("exchange-started")
                    resetForm()
                    updateState {
                        copy(
                            isSaving = false,
                            event = OrderReturnEvent.ExchangeStarted(
                                exchangeOrderId,
                                order.businessId,
                                cashierId,
                                creditExpected,
                            ),
                        )
                    }
                }

                is DataResult.Error -> updateState {
                    copy(
                        isSaving = false,
                        event = OrderReturnEvent.ShowSnackbar(
                            "Couldn't start the exchange. ${friendlyErrorMessage(saved.message)}",
                        ),
                    )
                }
            }
        }
    }

    /**
     * The customer to credit: one with the same phone, else the only one with
     * the same name, else a newly saved customer. Null when saving fails.
     */
    private suspend fun savedCustomerId(businessId: String, name: String, phone: String?, cashierId: String): String? {
        // Matching uses the customers already collected for the business, not a fresh query.
        val customers = state.value.customers
        // A phone match wins and takes the first hit. A name match counts only when exactly one
        // customer has that name, ignoring case, so two customers named "Jane Doe" lead to a new
        // customer.
        val existing = phone?.let { p -> customers.firstOrNull { it.phone.normalizePhone() == p } }
            ?: customers.singleOrNull { it.fullName.trim().equals(name, ignoreCase = true) }
        if (existing != null) return existing.customerId

        // A null phone becomes an empty string in the form.
        val form = CustomerForm(name = name, phone = phone.toKenyanMobileE164().orEmpty())
        val created = form.toNewCustomer(businessId, cashierId, OraClock.now())
        return when (customerLocal.saveCustomerUnsynced(created)) {
            is DataResult.Success -> created.customerId
            is DataResult.Error -> null
        }
    }

    /**
     * Cancels the collectors started by load before the base cleanup runs.
     */
    override fun onDispose() {
        sourceJob?.cancel()
        approvalJob?.cancel()
        customersJob?.cancel()
        super.onDispose()
    }
}

