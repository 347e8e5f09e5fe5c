/*
 * Saves a product row flagged unsynced with is_synced set to 0, then persists its discount policy,
 * returning Success(true) or an Error built from the exception message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

internal fun ProductLocalRepositoryImpl.insertProductUnsyncedResult(
    product: ProductDomain,
): DataResult<Boolean> {
    return try {
        // Logging comes before the write, so this line appears even when the insert then fails.
        Logger
            .log(
                "ProductLocalRepository: insertProductUnsynced id=${product.id} image=${product.image} synced=0",
                "ProductLocalRepository",
            )

        // Forces is_synced to 0 whatever toLocal sets, so this row stays flagged unsynced.
        database.dbQuery.insertProduct(
            product.toLocal().copy(
                is_synced = 0L,
            ),
        )

        // Reached only if the insert did not throw; an exception here also becomes an Error.
        persistDiscountPolicy(product)

        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
