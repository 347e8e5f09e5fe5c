/*
 * Soft-deletes one restock request by id through the repository's database query, stamping it with
 * the given deletedAt value and reporting the outcome as a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class SoftDeleteRestockRequestResult(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val deletedAt: String,
    private val id: String,
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            repository.run { database.dbQuery.softDeleteRestockRequest(deletedAt, id) }
            DataResult.Success(true)
        } catch (e: Exception) {
            // Any exception becomes an Error, and a null message becomes the text "null" through
            // toString.
            DataResult.Error(e.message.toString())
        }
    }
}
