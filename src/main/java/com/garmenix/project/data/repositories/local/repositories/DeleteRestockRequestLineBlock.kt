/*
 * Deletes a single restock request line by its line id when invoked; it reports true whenever the
 * query throws nothing, and failures become an Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal class DeleteRestockRequestLineBlock(
    private val repository: RestockRequestLocalRepositoryImpl,
    private val lineId: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.deleteRestockRequestLine(lineId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
