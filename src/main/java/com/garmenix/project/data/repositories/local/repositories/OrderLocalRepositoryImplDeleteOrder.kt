/*
 * Deletes an order's payments and then the order itself inside one dbQuery transaction, returning
 * DataResult.Success(true), or DataResult.Error with the exception message if either query throws.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.deleteOrderRecord(orderId: String): DataResult<Boolean> {
    return try {
        database.dbQuery.transaction {
            database.dbQuery.deletePaymentsByOrderId(orderId)
            database.dbQuery.deleteOrder(orderId)
        }
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
