/*
 * Removes every item row for the given order id; Success(true) says nothing about how many rows
 * matched, which may be none.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.deleteOrderItemsByOrderIdRecord(orderId: String): DataResult<Boolean> {
    return try {
        database.dbQuery.deleteOrderItemsByOrderId(orderId)
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
