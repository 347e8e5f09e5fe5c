package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkRestockRequestSyncedBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val id: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Takes only the request id, and a failed update is returned as Error instead of being
            // thrown.
            repository.database.dbQuery.markRestockRequestSynced(id)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
