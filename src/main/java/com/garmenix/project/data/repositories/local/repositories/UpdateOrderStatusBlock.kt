/*
 * Sets an order's status and updatedAt with a single query, returning Success(true) or, on
 * exception, an Error carrying the message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class UpdateOrderStatusBlock(
    private val repository: OrderLocalRepositoryImpl,
    private val status: String,
    private val updatedAt: String,
    private val orderId: String,
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // True is reported without checking how many rows changed.
            repository.database.dbQuery.updateOrderStatus(status, updatedAt, orderId)
            DataResult.Success(true)
        } catch (e: Exception) {
            // A null message becomes the text "null".
            DataResult.Error(e.message.toString())
        }
    }
}
