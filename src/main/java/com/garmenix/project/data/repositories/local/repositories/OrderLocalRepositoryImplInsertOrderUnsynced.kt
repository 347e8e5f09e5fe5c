/*
 * Inserts a domain order as its local row, but copies the row with is_synced set to 0 after
 * mapping, overriding whatever toLocal produced, and reports failures as DataResult.Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.insertOrderUnsyncedRecord(order: OrderDomain): DataResult<Boolean> {
    return try {
        // Store the order with its sync flag cleared
        database.dbQuery.insertOrder(order.toLocal().copy(is_synced = 0L))
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
