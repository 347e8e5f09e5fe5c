/*
 * Inserts only the header of a restock request, mapping the domain model with toLocal(), and
 * reports the outcome as a DataResult instead of throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.utils.DataResult

internal class InsertRestockRequestHeaderBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val request: RestockRequestDomain
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Unlike the insert that also writes lines, this does not force is_synced.
            repository.database.dbQuery.insertRestockRequest(request.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
