/*
 * One-off signals the stock adjustment screen emits: a snackbar message, or notice that an
 * adjustment was applied for an item type and business.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.ui.utils.UiEvent

sealed interface StockAdjustmentEvent : UiEvent {
    data class ShowSnackbar(val message: String) : StockAdjustmentEvent
    data class Applied(
        val itemType: StockAdjustmentItemType,
        val businessId: String,
    ) : StockAdjustmentEvent
}
