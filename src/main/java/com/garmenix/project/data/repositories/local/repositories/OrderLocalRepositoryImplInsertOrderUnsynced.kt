package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Same as insertOrder, except the stored row is always marked unsynced, whatever the mapping
 * produced.
 */
suspend fun OrderLocalRepositoryImpl.insertOrderUnsynced(order: OrderDomain): DataResult<Boolean> {
    return try {
        // Store the order with its sync flag cleared
        database.dbQuery.insertOrder(order.toLocal().copy(isSynced = 0L))
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
