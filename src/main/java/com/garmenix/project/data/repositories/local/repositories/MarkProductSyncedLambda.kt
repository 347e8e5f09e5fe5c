/*
 * Marks one product as synced in the local database and reports the outcome as a DataResult
 * instead of throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope

private class MarkProductSyncedLambda(private val repository: ProductLocalRepositoryImpl, private val productId: String) {
    suspend operator fun invoke(scope: CoroutineScope): DataResult<Boolean> {
        return try {
            repository.database.dbQuery.markProductSynced(productId)
            DataResult.Success(true)
        } catch (e: Exception) {
            // Any exception becomes an Error; a null message turns into the text "null" through
            // toString.
            DataResult.Error(e.message.toString())
        }
    }
}
