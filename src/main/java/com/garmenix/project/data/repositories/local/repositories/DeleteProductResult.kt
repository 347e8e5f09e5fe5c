/*
 * Deletes a product row by id, returning Success(true), or an Error carrying the exception
 * message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal fun ProductLocalRepositoryImpl.deleteProductResult(productId: String): DataResult<Boolean> {
    return try {
        database.dbQuery.deleteProduct(productId)
        // The query's result is not read, so Success does not mean a row with this id existed.
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
