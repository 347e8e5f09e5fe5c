/*
 * Deletes one order item by id and returns Success(true) whenever the query does not throw, even
 * if no row matched.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.deleteOrderItemRecord(orderItemId: String): DataResult<Boolean> {
    return try {
        database.dbQuery.deleteOrderItem(orderItemId)
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
