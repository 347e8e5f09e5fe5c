/*
 * Records a sync failure and its error text on one order and wraps the outcome in a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkOrderSyncFailedResult(
    private val repo: OrderLocalRepositoryImpl,
    private val error: String,
    private val orderId: String
) {
    operator fun invoke(): DataResult<Boolean> {
        return try {
            repo.database.dbQuery.markOrderSyncFailed(error, orderId)

            // Unlike MarkOrderSyncedResult, this ignores the update count, so an unknown orderId
            // still returns Success.
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
