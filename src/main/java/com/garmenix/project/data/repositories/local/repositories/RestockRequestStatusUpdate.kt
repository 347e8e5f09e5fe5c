/*
 * Saves a new status for one restock request, together with its update and received timestamps,
 * through the repository's database queries. It returns Success(true) or an Error holding the
 * exception message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.utils.DataResult

/**
 * Stores a new status for a restock request and reports the outcome.
 * */
internal class RestockRequestStatusUpdate(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val status: RestockRequestStatus,
    private val updatedAt: String,
    private val receivedAt: String,
    private val id: String,
) {

    /**
     * Runs on the caller's thread, because nothing here switches dispatcher.
     */
    fun execute(): DataResult<Boolean> {
        return try {
            // The status is stored by its enum constant name, so renaming a RestockRequestStatus
            // constant changes the stored text.
            repository.database.dbQuery.updateRestockRequestStatus(
                status.name,
                updatedAt,
                receivedAt,
                id,
            )
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
