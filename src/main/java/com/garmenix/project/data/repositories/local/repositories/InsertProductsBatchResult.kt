/*
 * Inserts many products in transactions of up to 250, writing each product's row and discount
 * policy inside the same transaction.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

internal fun ProductLocalRepositoryImpl.insertProductsBatchResult(
    products: List<ProductDomain>,
): DataResult<Boolean> {
    return try {
        // Duplicate ids keep their first occurrence; 600 distinct products give chunks of 250, 250
        // and 100. An empty list writes nothing and returns Success.
        products.distinctBy { it.id }.chunked(250).forEach { batchProducts ->
            database.dbQuery.transaction {
                batchProducts.forEach { product ->
                    database.dbQuery.insertProduct(product.toLocal())
                    persistDiscountPolicy(product)
                }
            }
        }

        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
