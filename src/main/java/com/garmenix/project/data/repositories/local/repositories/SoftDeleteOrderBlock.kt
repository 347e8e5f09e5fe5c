/*
 * Soft-deletes an order by stamping deletedAt after first removing that order's unsynced payments;
 * failures come back as an error result instead of being thrown.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class SoftDeleteOrderBlock(
    private val repository: OrderLocalRepositoryImpl,
    private val orderId: String,
    private val deletedAt: String,
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Running both steps in one transaction makes them apply together, or neither if one
            // throws.
            repository.database.dbQuery.transaction {
                repository.database.dbQuery.deleteUnsyncedPaymentsByOrderId(orderId)
                repository.database.dbQuery.softDeleteOrder(deletedAt, orderId)
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
