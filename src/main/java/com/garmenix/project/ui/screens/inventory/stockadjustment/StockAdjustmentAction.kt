/*
 * Lists the requests a stock adjustment screen can send to its handler: load requests for a
 * business, submit a quantity change with a reason, decide on a request by id, or clear error and
 * event state.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.ui.utils.UiAction

sealed interface StockAdjustmentAction : UiAction {
    data class FetchRequests(val businessId: String) : StockAdjustmentAction
    /**
     * Keeps the quantity before the change next to the requested one. As Doubles, both can hold
     * fractional amounts.
     */
    data class Submit(
        val itemId: String,
        val itemName: String,
        val itemType: StockAdjustmentItemType,
        val businessId: String,
        val previousQuantity: Double,
        val requestedQuantity: Double,
        val reason: String,
    ) : StockAdjustmentAction

    /**
     * Approve, Reject and Revert each target a single request by id. The decision note is optional
     * and defaults to null.
     */
    data class Approve(
        val requestId: String,
        val decisionNote: String? = null,
    ) : StockAdjustmentAction

    data class Reject(
        val requestId: String,
        val decisionNote: String? = null,
    ) : StockAdjustmentAction

    data class Revert(
        val requestId: String,
        val decisionNote: String? = null,
    ) : StockAdjustmentAction

    data object DismissError : StockAdjustmentAction
    data object ConsumeEvent : StockAdjustmentAction
}
