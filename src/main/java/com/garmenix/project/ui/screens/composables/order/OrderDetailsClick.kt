/*
 * Acts as a click action usable wherever a () -> Unit is expected. It passes its fixed order to
 * selectOrder, then calls onDetailsClick with true.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class OrderDetailsClick(
    private val selectOrder: (OrderDomain?) -> Unit,
    private val order: OrderDomain,
    private val onDetailsClick: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        selectOrder(order)
        onDetailsClick(true)
    }
}
