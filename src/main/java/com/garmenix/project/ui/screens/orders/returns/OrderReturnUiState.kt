/*
 * Holds one immutable snapshot of what the order-return screen shows and edits, implementing
 * UiState. It combines the loaded order, return policy, earlier and settled returns, exchange
 * orders and any kept store credit with the form's inputs: per-key quantities and dispositions,
 * outcome, reason, refund method, reference and note. Approval fields, the actor's role and id,
 * connectivity, customer lookup results for an exchange, and an optional pending event sit
 * alongside them. Every field has a default, so a new screen can start from an empty instance.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnIneligibility
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.ui.utils.UiState

/**
 * A no-argument instance means no order is loaded yet, every list, map and set is empty, both
 * money amounts are 0.0, nothing is saving or flagged, and the device counts as online. The
 * outcome starts as REFUND and the refund method as CASH. The quantities and dispositions maps use
 * String keys, so the form can track each entry separately.
 */
data class OrderReturnUiState(
    val order: OrderDomain? = null,
    val policy: ReturnPolicyDomain = ReturnPolicyDomain(),
    val returns: List<OrderReturnDomain> = emptyList(),
    val settledReturns: List<OrderReturnDomain> = emptyList(),
    val exchangeOrders: Map<String, OrderDomain> = emptyMap(),
    /** Null when there is no kept store credit. */
    val keptCredit: KeptStoreCredit? = null,
    val lines: List<ReturnableLine> = emptyList(),
    val ineligibility: ReturnIneligibility? = null,
    val refundCap: Double = 0.0,
    val isFormOpen: Boolean = false,
    val quantities: Map<String, Double> = emptyMap(),
    val dispositions: Map<String, ReturnDisposition> = emptyMap(),
    val refundTotal: Double = 0.0,
    val outcome: ReturnOutcome = ReturnOutcome.REFUND,
    val reason: String = "",
    val refundMethod: PaymentMethod = PaymentMethod.CASH,
    val refundReference: String = "",
    val note: String = "",
    val isSaving: Boolean = false,
    val showErrors: Boolean = false,
    val actorRole: DomainPredefinedRole? = null,
    val actorId: String = "",
    val approvalBlock: ReturnApprovalBlock? = null,
    /** Null when there is no approval request. */
    val approvalRequest: ReturnApprovalRequestDomain? = null,
    val appliedApprovalId: String? = null,
    val dismissedRequestIds: Set<String> = emptySet(),
    val isOnline: Boolean = true,
    val customers: List<CustomerDomain> = emptyList(),
    val exchangeCustomerName: String = "",
    val exchangeCustomerPhone: String = "",
    val exchangeCustomerId: String? = null,
    val exchangeCustomerMatches: List<CustomerDomain> = emptyList(),
    val event: OrderReturnEvent? = null
) : UiState
