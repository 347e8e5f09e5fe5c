/*
 * Writes a variant cart change to local storage. Each distinct removed line id is deleted, the
 * order is saved as unsynced and every line is reinserted. Then a sync push is requested.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain

internal suspend fun applyVariantProductUpdate(
    mutation: CartLineMutationResult,
    model: CatalogScreenModel,
    updatedOrder: OrderDomain
) {
    mutation.removedItemIds.distinct().forEach { itemId ->
        model.orderLocal.deleteOrderItem(itemId)
    }

    model.orderLocal.insertOrderUnsynced(updatedOrder)
    updatedOrder.items.forEach { item ->
        model.orderLocal.insertOrderItem(item, false)
    }
    model.backgroundSyncManager.requestPushNow("order updated")
}
