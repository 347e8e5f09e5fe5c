/*
 * Maps a domain order to its local row with toLocal and inserts it; a thrown exception with a null
 * message becomes DataResult.Error("null").
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.insertOrderRecord(order: OrderDomain): DataResult<Boolean> {
    return try {
        database.dbQuery.insertOrder(order.toLocal())
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
