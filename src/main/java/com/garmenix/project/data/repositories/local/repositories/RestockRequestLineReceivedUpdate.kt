/*
 * Writes a received quantity, receiving note and update time onto one restock request line through
 * the repository's database queries, and reports the outcome as a DataResult instead of letting an
 * exception escape.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

/**
 * Stores the received quantity and note of a restock request line and reports the outcome.
 * */
internal class RestockRequestLineReceivedUpdate(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val receivedQty: Double,
    private val receivingNote: String,
    private val updatedAt: String,
    private val lineId: String,
) {

    fun execute(): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.updateRestockRequestLineReceived(
                receivedQty,
                receivingNote,
                updatedAt,
                lineId,
            )
            DataResult.Success(true)
        } catch (e: Exception) {
            // Any exception becomes an Error with its message. A null message turns into the text
            // "null" through toString.
            DataResult.Error(e.message.toString())
        }
    }
}
