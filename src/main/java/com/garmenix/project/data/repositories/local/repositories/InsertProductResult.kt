/*
 * Writes one product row, then stores its discount policy, reporting Success(true) or an Error
 * built from the exception message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

internal fun ProductLocalRepositoryImpl.insertProductResult(product: ProductDomain): DataResult<Boolean> {
    return try {
        Logger
            .log(
                "ProductLocalRepository: insertProduct id=${product.id} image=${product.image} synced=1",
                "ProductLocalRepository",
            )

        database.dbQuery.insertProduct(product.toLocal())

        // Reached only if the row insert did not throw; an exception from either step ends up in
        // the catch below.
        persistDiscountPolicy(product)

        DataResult.Success(true)
    } catch (e: Exception) {
        // A null exception message becomes the text "null" here.
        DataResult.Error(e.message.toString())
    }
}
