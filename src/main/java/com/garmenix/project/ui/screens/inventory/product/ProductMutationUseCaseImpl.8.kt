package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel

class ProductMutationUseCaseImpl(
    private val productRepository: ProductRepository,
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository
) : ProductMutationUseCase {

    override suspend fun createMergedVariants(
        allNewVariants: List<ProductVariantDomain>,
        parentName: String,
        operatorId: String
    ): DataResult<Boolean> {
        val result = productVariantLocalRepository.insertVariants(allNewVariants)
        if (result is DataResult.Success) {
            // History rows are written only after the variant insert succeeds; a failed insert
            // returns its error and records no history.
            recordVariantCreation(allNewVariants, parentName, operatorId)
        }
        return result
    }

    override suspend fun syncMergedParent(
        updatedParent: ProductDomain,
        operatorId: String
    ): DataResult<Boolean> {
        val parentUpdateResult = productRepository.updateProductItem(
            item = updatedParent,
            originalItem = null,
            operatorId = operatorId,
            updateType = UpdateType.PRODUCT_MODIFIED,
            notes = "Merged into variant product",
            isBulkUpdate = false
        )
        when (parentUpdateResult) {
            is DataResult.Success -> {
                // Stores the product the server returns but keeps the caller's currentStock, so
                // the stock from the merge is not replaced by the server's value.
                productLocal.insertProduct(
                    parentUpdateResult.data.copy(currentStock = updatedParent.currentStock),
                )
                return DataResult.Success(true)
            }
            is DataResult.Error -> {
                // On failure the parent is still saved locally, marked unsynced and flagged with
                // the error message, so the merge is kept on the device; the error is then
                // returned.
                productLocal.insertProductUnsynced(updatedParent)
                productLocal.markProductSyncFailed(updatedParent.id, parentUpdateResult.message)
                return parentUpdateResult
            }
        }
    }

    private suspend fun recordVariantCreation(
        variants: List<ProductVariantDomain>,
        parentName: String,
        operatorId: String
    ) {
        // Every row shares one timestamp. Previous and new stock and date are equal with zero
        // change, since creation moves no stock.
        val now = OraClock.now()
        // Each id is derived from "stock-new" and the variant id, so the same variant always gets
        // the same update id.
        variants.forEach { variant ->
            productUpdateLocalRepository.insertProductUpdateUnsynced(
                ProductUpdateDomain(
                    id = deterministicUuid("stock-new", variant.id),
                    businessId = variant.businessId,
                    productId = variant.parentProductId,
                    performedBy = operatorId,
                    operatorId = operatorId,
                    itemName = parentName,
                    previousStock = variant.currentStock,
                    newStock = variant.currentStock,
                    previousDate = now,
                    newDate = now,
                    updateType = UpdateType.NEW_PRODUCT,
                    quantityChanged = 0.0,
                    variantId = variant.id,
                    variantLabel = variantLabel(variant)
                )
            )
        }
    }
}
