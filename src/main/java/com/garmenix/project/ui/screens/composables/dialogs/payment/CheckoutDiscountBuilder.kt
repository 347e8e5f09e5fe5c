/*
 * Contract that turns an order into the discount rows shown at checkout; building may suspend.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView

interface CheckoutDiscountBuilder {
    suspend fun build(order: OrderDomain): List<CheckoutDiscountView>
}
