package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary

internal class ProductMutationUseCaseImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository
) : ProductMutationUseCase {

    /**
     * Applies pure local quantity/price changes from the category bulk editor —
     * no lifecycle, label, category or unit fields are ever part of
     * [changes]/accepted by this method by construction.
     */
    override suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
        currentProducts: List<ProductDomain>,
        operatorId: String
    ): BulkQuantityChangeOutcome {
        // Only rows whose item is a ProductDomain are handled; any other item type is skipped and
        // not counted in the attempted total.
        val productChanges = changes.filter { it.item is ProductDomain }
        if (productChanges.isEmpty()) {
            // Nothing to save, so the summary is all zeros and a null product list tells the
            // caller nothing changed.
            return BulkQuantityChangeOutcome(
                CategoryBulkQuantitySaveSummary(0, 0, 0),
                null
            )
        }

        // One timestamp is shared by every row in the batch, so all rows and history entries from
        // this call carry the same updatedAt and createdAt.
        val now = OraClock.now()
        val failures = mutableListOf<String>()
        var successCount = 0
        var failedCount = 0
        var updatedProducts = currentProducts
        var updated = false

        productChanges.forEach { change ->
            val product = change.item as ProductDomain
            val parentProductId = product.variantParentId

            if (parentProductId != null) {
                // Variant row: persist against the variant table and write an
                // associated ProductUpdate so the change appears in history.
                val existingVariant =
                    (productVariantLocalRepository.getVariantById(product.id) as? DataResult.Success)?.data
                        ?: ProductVariantDomain(
                            id = product.id,
                            parentProductId = parentProductId,
                            businessId = product.businessId,
                        )
                // A null new quantity keeps the current stock; otherwise the value is rounded and
                // negatives are clamped, so -3.0 is stored as 0.0.
                val nextQuantity = change.newQuantity
                    ?.let { Quantity.round(it).coerceAtLeast(0.0) }
                    ?: existingVariant.currentStock
                // Each null price in the change keeps the stored price rather than clearing it.
                val nextVariant = existingVariant.copy(
                    currentStock = nextQuantity,
                    buyingPrice = change.newBuyingPrice ?: existingVariant.buyingPrice,
                    sellingPrice = change.newSellingPrice ?: existingVariant.sellingPrice,
                    wholesalePrice = change.newWholesalePrice ?: existingVariant.wholesalePrice,
                    resellerPrice = change.newResellerPrice ?: existingVariant.resellerPrice,
                    updatedAt = now.toString(),
                )
                when (val variantResult = productVariantLocalRepository.insertVariant(nextVariant)) {
                    is DataResult.Success -> {
                        // The parent is read from the running list so its name reflects earlier
                        // rows in this batch; the variant row's own name is the fallback.
                        val parent = updatedProducts.firstOrNull { it.id == parentProductId }
                        val parentName = parent?.name ?: product.name
                        val quantityDelta = nextVariant.currentStock - existingVariant.currentStock
                        val priceChanged =
                            nextVariant.buyingPrice != existingVariant.buyingPrice ||
                                nextVariant.sellingPrice != existingVariant.sellingPrice ||
                                nextVariant.wholesalePrice != existingVariant.wholesalePrice ||
                                nextVariant.resellerPrice != existingVariant.resellerPrice
                        // A quantity change outranks a price change, so a row with both is
                        // recorded only as an add or a use.
                        val updateType = when {
                            quantityDelta > 0 -> UpdateType.QUANTITY_ADDED
                            quantityDelta < 0 -> UpdateType.QUANTITY_USED
                            priceChanged -> UpdateType.PRICE_UPDATED
                            else -> UpdateType.PRODUCT_MODIFIED
                        }
                        // The history id depends only on the row id and this call's timestamp, so
                        // the same row within one call always gets the same id.
                        productUpdateLocalRepository.insertProductUpdateUnsynced(
                            ProductUpdateDomain(
                                id = deterministicUuid("stock-bulk", nextVariant.id, now.toEpochMilliseconds().toString()),
                                businessId = nextVariant.businessId,
                                productId = nextVariant.parentProductId,
                                updatedBy = operatorId,
                                productName = parentName,
                                quantityChanged = quantityDelta,
                                newQuantity = nextVariant.currentStock,
                                createdAt = now,
                                updatedAt = now,
                                updateType = updateType,
                                previousQuantity = existingVariant.currentStock,
                                reason = "Category bulk edit",
                                variantId = nextVariant.id,
                                variantLabel = variantLabel(nextVariant),
                            )
                        )
                        // The stored parent stock is brought in line with its variants once the
                        // variant is saved.
                        resyncParentStockLocally(nextVariant.parentProductId)
                        updatedProducts = updatedProducts.map { candidate ->
                            if (candidate.id != parentProductId) return@map candidate
                            // The saved variant replaces its old entry or is appended if absent,
                            // and the parent stock becomes the sum, e.g. variants 2.0 and 3.0 give
                            // 5.0.
                            val nextVariants = candidate.variants
                                .map { variant -> if (variant.id == nextVariant.id) nextVariant else variant }
                                .let { variants ->
                                    if (variants.any { it.id == nextVariant.id }) variants else variants + nextVariant
                                }
                            candidate.copy(
                                currentStock = nextVariants.sumOf { it.currentStock },
                                updatedAt = now,
                                variants = nextVariants,
                            )
                        }
                        // Success is counted from the variant save alone; the history insert
                        // result is not checked.
                        updated = true
                        successCount++
                    }
                    is DataResult.Error -> {
                        // Failures are collected as "name: message" and do not stop the remaining
                        // rows.
                        failedCount++
                        failures += "${product.name}: ${friendlyErrorMessage(variantResult.message)}"
                    }
                }
            } else {
                // Parent/plain product row: save locally through insertProductUnsynced.
                val existing = updatedProducts.firstOrNull { it.id == product.id } ?: product
                val nextQuantity = change.newQuantity
                    ?.let { Quantity.round(it).coerceAtLeast(0.0) }
                    ?: existing.currentStock
                val nextProduct = existing.copy(
                    currentStock = nextQuantity,
                    buyingPrice = change.newBuyingPrice ?: existing.buyingPrice,
                    sellingPrice = change.newSellingPrice ?: existing.sellingPrice,
                    resellerPrice = change.newResellerPrice ?: existing.resellerPrice,
                    wholesalePrice = change.newWholesalePrice ?: existing.wholesalePrice,
                    updatedAt = now
                )
                // Rounding the difference keeps floating-point residue from being classed as a
                // tiny add or use.
                val realDelta = Quantity.round(nextProduct.currentStock - existing.currentStock)
                val priceChanged =
                    nextProduct.buyingPrice != existing.buyingPrice ||
                        nextProduct.sellingPrice != existing.sellingPrice ||
                        nextProduct.wholesalePrice != existing.wholesalePrice ||
                        nextProduct.resellerPrice != existing.resellerPrice
                val updateType = when {
                    realDelta > 0 -> UpdateType.QUANTITY_ADDED
                    realDelta < 0 -> UpdateType.QUANTITY_USED
                    priceChanged -> UpdateType.PRICE_UPDATED
                    else -> UpdateType.PRODUCT_MODIFIED
                }
                when (val saved = productLocal.insertProductUnsynced(nextProduct)) {
                    is DataResult.Success -> {
                        productUpdateLocalRepository.insertProductUpdateUnsynced(
                            ProductUpdateDomain(
                                id = deterministicUuid("stock-bulk", nextProduct.id, now.toEpochMilliseconds().toString()),
                                businessId = nextProduct.businessId,
                                productId = nextProduct.id,
                                updatedBy = operatorId,
                                productName = nextProduct.name,
                                quantityChanged = realDelta,
                                newQuantity = nextProduct.currentStock,
                                createdAt = now,
                                updatedAt = now,
                                updateType = updateType,
                                previousQuantity = existing.currentStock,
                                reason = "Category bulk edit",
                            )
                        )
                        // Only products already in the list are replaced; a saved product missing
                        // from it is not appended.
                        updatedProducts = updatedProducts.map { candidate ->
                            if (candidate.id == nextProduct.id) nextProduct else candidate
                        }
                        updated = true
                        successCount++
                    }
                    is DataResult.Error -> {
                        failedCount++
                        failures += "${nextProduct.name}: ${friendlyErrorMessage(saved.message)}"
                    }
                }
            }
        }

        // attempted always equals updated plus failed, and the product list is returned only when
        // at least one row was saved.
        return BulkQuantityChangeOutcome(
            summary = CategoryBulkQuantitySaveSummary(
                attempted = productChanges.size,
                updated = successCount,
                failed = failedCount,
                failures = failures,
            ),
            updatedProducts = if (updated) updatedProducts else null,
        )
    }

}
