/*
 * Records an error text against a product id, returning Success(true) or an Error with the
 * exception message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal fun ProductLocalRepositoryImpl.markProductSyncFailedResult(
    productId: String,
    error: String,
): DataResult<Boolean> {
    return try {
        // The error text is passed first, then productId.
        database.dbQuery.markProductSyncFailed(error, productId)
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
