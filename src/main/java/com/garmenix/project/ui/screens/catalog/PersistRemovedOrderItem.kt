package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain

/** Persiste la eliminación de ítems del pedido.
 *  Elimina los registros removidos, guarda el pedido con sus ítems y programa la sincronización.
 */
internal suspend fun CatalogScreenModel.persistRemovedOrderItem(
    removedIds: Set<String>,
    updatedOrder: OrderDomain
) {
    // 1) Elimina ítems removidos
    removedIds.forEach { itemId ->
        orderLocal.deleteOrderItem(itemId)
    }
    
    // 2) Inserta/actualiza el pedido completo y los ítems restantes
    orderLocal.insertOrderUnsynced(updatedOrder)
    // Every remaining item is rewritten with synced = false, not only the changed ones.
    updatedOrder.items.forEach { item ->
        orderLocal.insertOrderItem(item, isSynced = false)
    }
    
    // 3) Dispara sincronización push
    val reason = "order item removed"
    // Push is requested only after all local writes have finished.
    backgroundSyncManager.requestPushNow(reason)
}
