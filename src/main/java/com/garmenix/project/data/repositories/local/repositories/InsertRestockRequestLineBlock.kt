/*
 * Inserts one restock request line, setting its sync state from the caller's flag, and returns the
 * outcome as a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.utils.DataResult

internal class InsertRestockRequestLineBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val line: RestockLineItem,
    private val isSynced: Boolean
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // The Boolean is stored as a Long: true gives is_synced 1L and false gives 0L,
            // replacing whatever toLocal() set.
            repository.database.dbQuery.insertRestockRequestLine(
                line.toLocal().copy(is_synced = if (isSynced) 1L else 0L)
            )
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
