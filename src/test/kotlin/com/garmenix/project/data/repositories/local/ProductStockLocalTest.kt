/*
 * Checks that the local database from LocalDatabaseTest keeps both a product's stock update and
 * its batch's quantity update. The stock moves from 3 to 15 and the batch from 12 to 7. After the
 * batch rows are written the product must still read 15, and the product's batch list must hold
 * only the one batch, at 7.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.ProductBatchLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking

class ProductStockLocalTest : LocalDatabaseTest() {
    @Test
    fun `a product keeps its stock update and its batch quantity`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val batches = ProductBatchLocalRepositoryImpl(factory)
        products.insertProduct(product(stock = 3.0)).data()
        products.updateProductStock("p1", 15.0, t0.plus(1.minutes).toString()).data()
        batches.insertProductBatch(
            ProductBatchDomain(
                batchId = "b1", businessId = biz, productId = "p1", batchNumber = 1, originalQuantity = 12.0,
                remainingQuantity = 12.0, unitCost = 40.0, totalCost = 480.0,
                createdAt = t0.toString(), updateAt = t0.toString(),
            )
        ).data()
        // Stamped two minutes after t0, later than the stock update at one minute.
        batches.updateBatchQuantity("b1", 7.0, t0.plus(2.minutes).toString()).data()

        assertEquals(15.0, products.getProductById("p1").data()?.currentStock)
        assertEquals(listOf(7.0), batches.getBatchesByProductId("p1").data().map { it.remainingQuantity })
    }
}
