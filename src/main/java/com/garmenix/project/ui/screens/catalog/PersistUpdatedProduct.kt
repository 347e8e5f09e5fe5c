package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.OrderDomain

/** Persiste la orden tras mutar una línea del carrito: borra los ítems removidos, guarda el pedido y sus ítems y pide un push. */
internal suspend fun CatalogScreenModel.persistUpdatedProduct(
    mutation: CartLineMutationResult,
    updatedOrder: OrderDomain
) {
    // distinct() keeps an id listed twice from being deleted twice.
    mutation.removedItemIds.distinct().forEach { removedItemId ->
        Logger.log("CatalogScreenModel: DB deleteOrderItem id=$removedItemId", "CatalogScreenModel")
        orderLocal.deleteOrderItem(removedItemId)
    }
    // Deletes run first, so an id both removed and still in items is written back below.
    orderLocal.insertOrderUnsynced(updatedOrder)
    updatedOrder.items.forEach { item ->
        Logger.log("CatalogScreenModel: DB insertOrderItem id=${item.id} name=${item.name} qty=${item.quantity}", "CatalogScreenModel")
        orderLocal.insertOrderItem(item, isSynced = false)
    }
    Logger.log("CatalogScreenModel: DB write complete — order ${updatedOrder.orderId} now has ${updatedOrder.items.size} items", "CatalogScreenModel")
    // Push is requested last, after every write above.
    backgroundSyncManager.requestPushNow("order updated")
}
