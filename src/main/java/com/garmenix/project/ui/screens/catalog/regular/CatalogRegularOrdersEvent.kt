/*
 * Events for the regular orders screen; AutoStart pairs a regular order with an order id.
 */
package com.garmenix.project.ui.screens.catalog.regular

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.ui.utils.UiEvent

sealed interface CatalogRegularOrdersEvent : UiEvent {
    data class AutoStart(
        val regularOrder: RegularOrderDomain,
        val orderId: String
    ) : CatalogRegularOrdersEvent
}
