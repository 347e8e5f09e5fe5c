/*
 * Inserts an order item after mapping it with toLocal. The caller's isSynced flag goes into that
 * mapping, so the stored row's sync state comes from the caller rather than from the item.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.insertOrderItemRecord(orderItem: OrderItemDomain, isSynced: Boolean): DataResult<Boolean> {
    return try {
        database.dbQuery.insertOrderItem(orderItem.toLocal(isSynced))
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
