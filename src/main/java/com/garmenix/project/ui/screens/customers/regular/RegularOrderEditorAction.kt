/*
 * Defines the closed set of inputs the regular order editor reacts to, from opening it for a
 * customer, through editing items, picker, cadence and due action, to saving or removing.
 */
package com.garmenix.project.ui.screens.customers.regular

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.utils.UiAction

/**
 * Everything the regular order editor responds to.
 */
sealed interface RegularOrderEditorAction : UiAction {
    /**
     * Non-empty startItems take precedence over the customer's saved order and over suggested top
     * items.
     */
    data class Open(
        val businessId: String,
        val userId: String,
        val customer: CustomerDomain,
        val startItems: List<RegularOrderItemDomain> = emptyList(),
    ) : RegularOrderEditorAction
    /**
     * Closes the editor and the picker but keeps the edited values; the next Open replaces them.
     */
    data object Dismiss : RegularOrderEditorAction

    /**
     * A count that leaves the matching line at zero or below takes that line off the order.
     */
    data class SetQuantity(
        val item: RegularOrderItemDomain,
        val count: Double,
    ) : RegularOrderEditorAction

    data class SetPickerOpen(val open: Boolean) : RegularOrderEditorAction
    data class SetPickerQuery(val query: String) : RegularOrderEditorAction
    /**
     * Also closes the picker and clears its query.
     */
    data class AddProduct(val product: ProductDomain) : RegularOrderEditorAction

    data class SetFrequency(val frequency: RegularOrderFrequency) : RegularOrderEditorAction
    data class SetDueAction(val dueAction: RegularOrderDueAction) : RegularOrderEditorAction

    data object Save : RegularOrderEditorAction
    /**
     * Has an effect only when a saved order exists.
     */
    data object Remove : RegularOrderEditorAction
    /**
     * Clears the pending event from state.
     */
    data object ConsumeEvent : RegularOrderEditorAction
}
