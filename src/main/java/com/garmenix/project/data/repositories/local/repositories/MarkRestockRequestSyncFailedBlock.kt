/*
 * Records a sync failure on a whole restock request; the query takes the error text first and the
 * request id second, and exceptions come back as Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkRestockRequestSyncFailedBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val error: String,
    private val id: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.markRestockRequestSyncFailed(error, id)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
