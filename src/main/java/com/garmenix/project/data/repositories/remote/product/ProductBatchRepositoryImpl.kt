/*
 * Keeps track of stock batches for a product, using a network data source for remote reads and
 * upserts and a local store for stock deduction. The fetch and push methods turn each
 * NetworkResult into a DataResult, passing on the error message. deductFromBatches works only on
 * local data. It loads a product's batches, picks an order and a cost, and writes the new
 * quantities back. If one write fails, it restores the batches it had already written.
 * createDefaultBatchForProduct adds a local unsynced batch, and pushProductBatch is the separate
 * step that upserts one batch remotely.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductBatchRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSource
import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast
import kotlin.math.min
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

class ProductBatchRepositoryImpl constructor(
    private val productBatchNetworkDataSource: ProductBatchNetworkDataSource,
    private val productBatchLocal: ProductBatchLocalRepository
): ProductBatchRepository {
    /**
     * The data is handed over as a Flow of batch lists from the network source, not collected
     * here.
     */
    override suspend fun fetchProductBatches(
        businessId: String,
        productId: String
    ): DataResult<Flow<List<ProductBatchDomain>>> {
        return when (val result = productBatchNetworkDataSource.fetchProductBatches(
            businessId = businessId,
            productId = productId
        )) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    /**
     * A null since is passed to the network source unchanged, as is any Instant.
     */
    override suspend fun fetchBusinessProductBatches(
        businessId: String,
        since: Instant?
    ): DataResult<List<ProductBatchDomain>> {
        return when(val result = productBatchNetworkDataSource.fetchBusinessProductBatches(
            businessId = businessId,
            since = since
        )){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    /**
     * Returns the cost of the deducted quantity. Nothing is written unless the whole quantity can
     * be covered.
     */
    override suspend fun deductFromBatches(
        businessId: String,
        productId: String,
        quantity: Double,
        costingMethod: CostingMethod
    ): DataResult<Double> {
        return try {
            val allBatches = when (val batchesResult =
                productBatchLocal.getBatchesByProductId(productId)) {
                is DataResult.Success -> batchesResult.data
                is DataResult.Error -> return DataResult.Error("Failed to load batches:${batchesResult.message}")
            }

            // Filter out batches with zero remaining quantity
            val batches = allBatches.filter { it.remainingQuantity > 0 }

            // Zero-quantity batches were removed above, so a product whose batches are all used up
            // also ends here.
            if (batches.isEmpty()) {
                return DataResult.Error("No batches available for product $productId")
            }

            var remainingToDeduct = quantity
            var totalCost = 0.0
            val batchesToUpdate = mutableListOf<ProductBatchDomain>()

            // If any batch has an expiry date, batches are taken in order of earliest expiry, with
            // undated ones last, whatever the costing method. The costing method then only decides
            // how the cost is worked out.
            val hasExpiry = batches.any { it.expiresAt != null }
            val sortedBatches = if (hasExpiry) {
                if (costingMethod == CostingMethod.WEIGHTED_AVERAGE) {
                    val totalQuantity = batches.sumOf { it.remainingQuantity }
                    // Example: 5 units at 2.0 plus 10 units at 3.0 gives 40.0 over 15 units, an
                    // average of about 2.667. Deducting 8 units costs about 21.33.
                    val totalBatchCost = batches.sumOf { it.unitCost * it.remainingQuantity }
                    val avgCost = if (totalQuantity > 0) totalBatchCost / totalQuantity else 0.0
                    totalCost = avgCost * quantity
                }
                batches.sortedWith(compareBy(nullsLast()) { it.expiresAt })
            } else {
                when (costingMethod) {
                    // FIFO example with the same batches: the older 5 units cost 10.0 and 3 of the
                    // next batch cost 9.0, for a total of 19.0, leaving 7 units in that batch.
                    CostingMethod.FIFO -> batches.sortedBy { it.createdAt }
                    CostingMethod.LIFO -> batches.sortedByDescending { it.createdAt }
                    CostingMethod.WEIGHTED_AVERAGE -> {
                        // Calculate weighted average cost
                        val totalQuantity = batches.sumOf { it.remainingQuantity }
                        val totalBatchCost = batches.sumOf { it.unitCost * it.remainingQuantity }
                        val avgCost =
                            if (totalQuantity > 0) totalBatchCost / totalQuantity else 0.0

                        // Total cost is the average unit cost times the quantity sold
                        totalCost = avgCost * quantity

                        batches.sortedBy { it.createdAt }
                    }
                }
            }

            // Deduct from batches in priority order

            for (batch in sortedBatches) {
                // The loop adds exactly one updated copy per batch it visits, so
                // batchesToUpdate[i] matches sortedBatches[i]. The rollback below relies on this.
                if (remainingToDeduct <= 0) break

                // min keeps a batch from going below zero. Any shortfall carries over to the next
                // batch.
                val deductFromThisBatch = min(remainingToDeduct, batch.remainingQuantity)
                val newRemainingQuantity = Quantity.round(batch.remainingQuantity - deductFromThisBatch)

                // For FIFO/LIFO, add to total cost as batches are consumed
                if (costingMethod != CostingMethod.WEIGHTED_AVERAGE) {
                    totalCost += deductFromThisBatch * batch.unitCost
                }

                // Copies hold the new quantities, and the untouched originals in sortedBatches
                // keep the old values for the rollback.
                batchesToUpdate.add(
                    batch.copy(
                        remainingQuantity = newRemainingQuantity,
                        updateAt = OraClock.now().toString()
                    )
                )

                // The running remainder is rounded on every pass, so the check below compares
                // rounded values.
                remainingToDeduct = Quantity.round(remainingToDeduct - deductFromThisBatch)
            }

            // This check comes before any write, so a shortfall leaves every stored batch
            // unchanged.
            if (remainingToDeduct > 0) {
                return DataResult.Error(
                    "Insufficient batch quantity. Missing: ${Quantity.format(remainingToDeduct)} units"
                )
            }

            // Update all affected batches
            batchesToUpdate.forEachIndexed { index, batch ->
                val updateResult = productBatchLocal.updateBatchQuantity(
                    batchId = batch.batchId,
                    remainingQuantity = batch.remainingQuantity,
                    updateAt = batch.updateAt
                )
                // This stops at the first failed write. Batches earlier in the list are restored to
                // their previous quantities.
                if (updateResult is DataResult.Error) {
                    // Because the indexes match, take(index) gives the original state of exactly
                    // the batches already written. The results of these restoring writes are not
                    // checked.
                    sortedBatches.take(index).forEach { original ->
                        productBatchLocal.updateBatchQuantity(
                            batchId = original.batchId,
                            remainingQuantity = original.remainingQuantity,
                            updateAt = original.updateAt
                        )
                    }
                    return DataResult.Error("Failed to update batch${batch.batchId}")
                }
            }

            DataResult.Success(totalCost)
        } catch (e: Exception) {
            // Exceptions from loading, sorting or writing all become an error result here.
            DataResult.Error("Error deducting from batches: ${e.message}")
        }
    }

    override suspend fun createDefaultBatchForProduct(
        product: ProductDomain,
        businessId: String
    ) {
        // Only create if product has stock
        if (product.currentStock <= 0) return

        // The single starting batch holds all current stock at the buying price. For example, 25
        // units at 4.0 gives a totalCost of 100.0.
        val defaultBatch = ProductBatchDomain(
            batchId = Uuid.random().toString(),
            businessId = businessId,
            productId = product.id,
            batchNumber = 1, // First batch
            originalQuantity = product.currentStock,
            remainingQuantity = product.currentStock,
            unitCost = product.buyingPrice, // Use existing buying price
            totalCost = product.buyingPrice * product.currentStock,
            createdAt = OraClock.now().toString(),
            updateAt = OraClock.now().toString()
        )

        // The batch is saved only locally as unsynced. Sending it to the server is the job of
        // pushProductBatch.
        productBatchLocal.insertProductBatchUnsynced(defaultBatch)
    }

    override suspend fun pushProductBatch(batch: ProductBatchDomain): DataResult<Boolean> {
        // Success carries only true. The batch returned by the server, if any, is not used.
        return when(val result = productBatchNetworkDataSource.upsertProductBatch(batch)){
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}
