/*
 * Records a sync failure and its error text on one order item and wraps the outcome in a
 * DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkOrderItemSyncFailedResult(
    private val repo: OrderLocalRepositoryImpl,
    private val error: String,
    private val orderItemId: String
) {
    operator fun invoke(): DataResult<Boolean> {
        return try {
            repo.database.dbQuery.markOrderItemSyncFailed(error, orderItemId)

            // Success is reported even when no row matches orderItemId, because the update count
            // is ignored.
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
