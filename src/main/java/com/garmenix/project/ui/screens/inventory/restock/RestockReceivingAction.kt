/*
 * Actions for the restock receiving screen: load a request by id, edit or verify one line by
 * lineId, or run data-free bulk and completion commands.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.ui.utils.UiAction

sealed interface RestockReceivingAction : UiAction {
    data class Load(val requestId: String) : RestockReceivingAction
    /**
     * The quantity stays a String, so parsing it is left to whoever handles this action.
     */
    data class SetReceivedQty(val lineId: String, val qty: String) : RestockReceivingAction
    data class SetNote(val lineId: String, val note: String) : RestockReceivingAction
    data class ToggleVerified(val lineId: String) : RestockReceivingAction
    data object MarkAllAsOrdered : RestockReceivingAction
    data object ClearAllVerified : RestockReceivingAction
    data object MarkAsReceived : RestockReceivingAction
    data object ConsumeEvent : RestockReceivingAction
}
