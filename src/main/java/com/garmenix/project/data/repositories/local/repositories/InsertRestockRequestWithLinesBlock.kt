/*
 * Writes a new restock request and all its lines locally in one step, and reports the whole
 * outcome as a single DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.utils.DataResult

internal class InsertRestockRequestWithLinesBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val request: RestockRequestDomain,
    private val lines: List<RestockLineItem>
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Header and lines are stored as not yet synced, all in one transaction
            repository.database.dbQuery.transaction {
                repository.database.dbQuery.insertRestockRequest(
                    request.toLocal().copy(is_synced = 0L)
                )
                // Each line gets its own insert, so three lines mean four inserts in total; an
                // empty list stores only the header.
                lines.forEach { line ->
                    repository.database.dbQuery.insertRestockRequestLine(
                        line.toLocal().copy(is_synced = 0L)
                    )
                }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            // A throw from any insert leaves the transaction block and ends up here.
            DataResult.Error(e.message.toString())
        }
    }
}
