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
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class ProductMutationUseCaseImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository
) : ProductMutationUseCase {

    /**
     * Recomputes the parent product's [ProductDomain.currentStock] as the SUM of all its
     * child variants' stock and writes the updated parent row to the local store, flagged
     * as unsynced. Does nothing if the parent or its variants can't be loaded.
     */
    override suspend fun resyncParentStockLocally(parentProductId: String) {
        // Any non-Success result, for the parent or its variants, ends the call silently with
        // nothing written and no error returned.
        val parent = (productLocal.getProductById(parentProductId) as? DataResult.Success)?.data
            ?: return
        val variants = (productVariantLocalRepository.getVariantsByProductId(parentProductId) as? DataResult.Success)?.data
            ?: return

        // An empty variant list sums to 0.0 and zeroes the parent's stock. Variants holding 2.5
        // and 4.0 give 6.5. Unlike changeQuantity, this sum is not passed through Quantity.round.
        val summedStock = variants.sumOf { it.currentStock }
        // The copy keeps every other parent field. Only stock, updatedAt and needsSync change.
        productLocal.insertProductUnsynced(
            parent.copy(
                currentStock = summedStock,
                updatedAt = OraClock.now(),
                needsSync = true,
            )
        )
    }

    /**
     * Writes a [ProductUpdateDomain] audit row for a change to a single variant's stock,
     * under the parent product's name and linked to the specific variant row.
     */
    @OptIn(ExperimentalUuidApi::class)
    override suspend fun recordVariantStockChange(
        variant: ProductVariantDomain,
        parentName: String,
        previousStock: Double,
        newStock: Double,
        updateType: UpdateType,
        reason: String,
        operatorId: String
    ): DataResult<Boolean> {
        // One timestamp feeds both createdAt and addedOn so the two always match.
        val now = OraClock.now()
        // changeQuantity is signed, so 10.0 to 7.0 records -3. productId takes the parent's id,
        // and operatorId fills both operatorId and addedBy.
        return productUpdateLocalRepository.insertProductUpdateUnsynced(
            ProductUpdateDomain(
                id = Uuid.random().toString(),
                businessId = variant.businessId,
                productId = variant.parentProductId,
                operatorId = operatorId,
                addedBy = operatorId,
                productName = parentName,
                changeQuantity = Quantity.round(newStock - previousStock),
                newQuantity = newStock,
                createdAt = now,
                addedOn = now,
                type = updateType,
                oldQuantity = previousStock,
                removalReason = reason,
                productVariantId = variant.id,
                variantLabel = variantLabel(variant),
            )
        )
    }

}
