/*
 * Records a sync failure on one restock request line, passing the error text before the line id to
 * the query, and wraps the outcome in a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkRestockRequestLineSyncFailedBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val error: String,
    private val lineId: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.markRestockRequestLineSyncFailed(error, lineId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
