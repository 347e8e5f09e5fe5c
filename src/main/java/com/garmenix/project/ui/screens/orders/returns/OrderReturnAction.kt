package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.ui.utils.UiAction

/** User intents for the order return screen. */
sealed interface OrderReturnAction : UiAction {

    /** Loads the given order for a return. */
    data class Load(val order: OrderDomain) : OrderReturnAction

    /** Declares who is acting: a predefined [role], if any, and the acting [userId]. */
    data class SetActor(val role: DomainPredefinedRole?, val userId: String = "") : OrderReturnAction

    /** Requests approval for the return. */
    data object RequestApproval : OrderReturnAction

    /** Cancels a pending approval request. */
    data object CancelApprovalRequest : OrderReturnAction

    /** Dismisses the posted approval decision. */
    data object DismissApprovalDecision : OrderReturnAction

    /** Opens the return form. */
    data object OpenForm : OrderReturnAction

    /** Closes the return form. */
    data object CloseForm : OrderReturnAction

    /** Sets the units to return for an order line. */
    data class SetQuantity(val orderItemId: String, val quantity: Double) : OrderReturnAction

    /** Sets how a returned line's units are handled. */
    data class SetDisposition(
        val orderItemId: String,
        val disposition: ReturnDisposition,
    ) : OrderReturnAction

    /** Sets the outcome of the return. */
    data class SetOutcome(val outcome: ReturnOutcome) : OrderReturnAction

    /** Sets the reason for the return. */
    data class SetReason(val reason: String) : OrderReturnAction

    /** Sets how the refund is paid out. */
    data class SetRefundMethod(val method: PaymentMethod) : OrderReturnAction

    /** Sets the refund transaction reference. */
    data class SetRefundReference(val reference: String) : OrderReturnAction

    /** Sets the note. */
    data class SetNote(val note: String) : OrderReturnAction

    /** Submits the return recorded by [userId]. */
    data class Submit(val userId: String) : OrderReturnAction

    /** Sets the exchange customer's name. */
    data class SetExchangeCustomerName(val name: String) : OrderReturnAction

    /** Sets the exchange customer's phone. */
    data class SetExchangeCustomerPhone(val phone: String) : OrderReturnAction

    /** Picks an existing customer for the exchange. */
    data class PickExchangeCustomer(val customer: CustomerDomain) : OrderReturnAction

    /** Clears the picked exchange customer. */
    data object ClearExchangeCustomer : OrderReturnAction

    /** Marks the pending event as consumed. */
    data object ConsumeEvent : OrderReturnAction
}
