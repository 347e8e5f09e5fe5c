package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class MarkRestockRequestSyncedBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val id: String,
    private val updatedAt: String?
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Marks the request synced only while it is still as pushed, and a failed update is
            // returned as Error instead of being thrown.
            repository.database.dbQuery.markRestockRequestSynced(id, updatedAt)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
