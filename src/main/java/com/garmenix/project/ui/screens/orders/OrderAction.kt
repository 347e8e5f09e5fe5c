/*
 * Declares every action the orders screen can send as one closed set of commands, grouped into
 * common calls, UI changes and backend calls, with payloads carrying only ids, an order or plain
 * values.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.utils.UiAction

/**
 * Being sealed, a when over OrderAction can be exhaustive without an else branch.
 */
sealed interface OrderAction : UiAction {

    //COMMON CALLS
    data object ConsumeEvent : OrderAction
    data object ClearErrorMessage : OrderAction
    data object ClearState : OrderAction
    data class SelectOrder(val order: OrderDomain) : OrderAction
    /**
     * Carries only the id, whereas SelectOrder carries the whole OrderDomain.
     */
    data class OpenOrder(val orderId: String) : OrderAction

    //UI Mutation
    data class ToggleDetailsBottomSheet(val show: Boolean) : OrderAction
    data class ToggleShowOrderOption(val show: Boolean) : OrderAction
    data object LoadOrderViewType : OrderAction
    data class SaveOrderViewType(val viewType: String) : OrderAction
    data class UpdateDateFilterMode(val mode: DateFilterMode) : OrderAction

    //BACKEND CALLS
    data class FetchOrders(val businessId: String) : OrderAction
    data class ObserveOrdersRealtime(val businessId: String) : OrderAction
    data class FetchOrdersForUser(
        val businessId: String,
        val userId: String
    ) : OrderAction
    data class LoadBusinessStats(val businessId: String) : OrderAction

    data class UpdateOrder(val order: OrderDomain) : OrderAction
    /**
     * The business id travels with the order id.
     */
    data class DeleteOrder(val orderId: String, val businessId: String) : OrderAction
    /**
     * Both customer fields are nullable, so this can be sent without a name or phone.
     */
    data class KeepExchangeCreditAndDelete(
        val customerName: String?,
        val customerPhone: String?
    ) : OrderAction
    data object DismissExchangeCreditPrompt : OrderAction
}
