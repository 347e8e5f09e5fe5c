/*
 * Deducts stock for one product through its batches and returns the cost as a Double. The product
 * is first loaded from the local repository. When no variant is given, it is checked for enough
 * stock. It is then handed to the batch repository. If batch deduction fails, a default batch is
 * created and deduction is retried once. A second failure falls back to buying price times
 * quantity, so only lookup, stock-check and exception paths return an Error.
 */
package com.garmenix.project.domain.usecases.inventorydeduction

import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductBatchRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.formatQuantity
import kotlin.coroutines.cancellation.CancellationException

/**
 * Batch-based deduction with default batch fallback
 */
class ProcessInventoryDeductionImpl(
    private val productBatchRepo: ProductBatchRepository,
    private val productLocal: ProductLocalRepository
) : ProcessInventoryDeduction {

    /**
     * Throws only on cancellation; every other failure, including a failed product lookup, comes
     * back as DataResult.Error.
     */
    override suspend operator fun invoke(
        productId: String,
        businessId: String,
        quantity: Double,
        userId: String,
        costingMethod: CostingMethod,
        variantId: String?
    ): DataResult<Double> {
        return try {
            // A lookup error and a missing product both become null, so both produce the same
            // not-found error.
            val currentProduct = when (val productResult = productLocal.getProductById(productId)) {
                is DataResult.Success -> productResult.data
                is DataResult.Error -> null
            } ?: return DataResult.Error(
                "Product not found: $productId"
            )

            // Only base-product deductions are checked here; with a variantId this check is
            // skipped. Example: stock 5 and quantity 7 give -2, so the call fails before any batch
            // is touched.
            if (variantId == null && currentProduct.currentStock - quantity < 0) {
                return DataResult.Error(
                    "Insufficient stock for ${currentProduct.name}. Available: ${currentProduct.currentStock.formatQuantity()}, requested: ${quantity.formatQuantity()}"
                )
            }

            // Try batch-based deduction with fallback to default batch
            val cogs = when (val cogsResult = productBatchRepo.deductFromBatches(
                businessId = businessId,
                productId = productId,
                quantity = quantity,
                costingMethod = costingMethod
            )) {
                is DataResult.Success -> cogsResult.data
                is DataResult.Error -> {
                    // Fallback: create a default batch for legacy products and deduct from it
                    productBatchRepo.createDefaultBatchForProduct(currentProduct, businessId)
                    // The result of creating the default batch is not inspected; this single retry
                    // decides. If it also fails, the cost is estimated: buying price 12.5 times
                    // quantity 4 gives 50.0, and the call still succeeds.
                    when (val retry = productBatchRepo.deductFromBatches(businessId, productId, quantity, costingMethod)) {
                        is DataResult.Success -> retry.data
                        is DataResult.Error -> currentProduct.buyingPrice * quantity
                    }
                }
            }

            DataResult.Success(cogs)
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so without this rethrow the next catch would
            // turn cancellation into an ordinary Error.
            throw e
        } catch (e: Exception) {
            DataResult.Error("Error processing inventory deduction: ${e.message}")
        }
    }
}
