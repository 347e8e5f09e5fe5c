/*
 * Deletes one restock request by its id from the local database when invoked, and turns any thrown
 * exception into a DataResult.Error carrying its message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class DeleteRestockRequestBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val id: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.deleteRestockRequest(id)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
