package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.time.OraClock

/**
 * Marca órdenes como completadas en la DB local,
 * reinicia el pedido actual en el estado
 * y actualiza el conteo de ventas de hoy.
 */
internal suspend fun CatalogScreenModel.markOrdersCompleted(orderIds: List<String>, businessId: String?) {
    // The timestamp is read once, so every order in the batch gets the same completion time.
    val now = OraClock.now().toString()
    
    orderIds.forEach { id ->
        orderLocal.updateOrderStatus(id, "COMPLETED", now)
    }
    
    updateState {
        it.copy(
            error = null,
            activeOrder = OrderDomain()
        )
    }
    
    // A null businessId skips the sales-count refresh.
    businessId?.let { refreshTodaysSalesCount(it) }
}
