/*
 * Mirrors a raw material into the local product table and records a stock-change entry for it. The
 * product row is always rewritten from the raw material, but a product update is logged only for a
 * new mirror or a real stock change.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.domain.utils.Quantity
import kotlin.uuid.Uuid

class RawMaterialProductMirrorSyncImpl(
    private val productLocal: ProductLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository
) : RawMaterialProductMirrorSync {

    override suspend fun sync(
        rawMaterial: RawMaterialDomain,
        userId: String,
        isNew: Boolean
    ) {
        val existingProductResult = productLocal.getProductById(rawMaterial.id)
        // A failed lookup counts as no existing product, so the mirror is then handled as new.
        val existingProduct = if (existingProductResult is DataResult.Success) existingProductResult.data else null
        val mirroredProduct = ProductDomain(
            businessId = rawMaterial.businessId,
            name = rawMaterial.name,
            id = rawMaterial.id,
            currentStock = Quantity.round(rawMaterial.quantity),
            createdAt = rawMaterial.createdAt,
            lastUpdated = rawMaterial.lastUpdated,
            isRawMaterial = rawMaterial.isProduct,
            isExpense = rawMaterial.isExpense
        )

        // If this write fails, no stock update is recorded, which keeps the log from pointing at a
        // product that was never stored.
        val mirroredProductResult = productLocal.insertProductUnsynced(mirroredProduct)
        if (mirroredProductResult !is DataResult.Success) return

        val oldStock = existingProduct?.currentStock ?: 0.0
        // Example: the stored stock is 10.0 and the raw material quantity is 12.5, so delta is 2.5
        // and the entry is QUANTITY_UPDATED with previousQuantity 10.0 and totalQuantity 12.5.
        val delta = Quantity.round(mirroredProduct.currentStock - oldStock)
        // An unchanged existing mirror logs nothing, but a new mirror is logged even when its
        // stock is 0, with delta equal to the full stock.
        if (existingProduct != null && delta == 0.0) return

        val now = OraClock.now()
        val isCreatingMirror =existingProduct == null
        val updateId = if (isCreatingMirror) {
            // Derived from the product id, so repeated creation of the same mirror yields the same
            // update id. Later changes get random ids so that each change stays distinct.
            deterministicUuid("stock-new", mirroredProduct.id)
        } else {
            Uuid.random().toString()
        }

        val stockUpdate = ProductUpdateDomain(
            id = updateId,
            businessId = mirroredProduct.businessId,
            productId = mirroredProduct.id,
            userId = userId,
            updatedBy = userId,
            name = mirroredProduct.name,
            quantityChange = delta,
            totalQuantity = mirroredProduct.currentStock,
            updateTime = now,
            createdAt = now,
            updateType = if (isCreatingMirror) UpdateType.NEW_PRODUCT else UpdateType.QUANTITY_UPDATED,
            previousQuantity = oldStock,
            reason = "Raw material stock",
        )

        // The result is ignored, so a failed log write still leaves the product row updated.
        productUpdateLocalRepository.insertProductUpdateUnsynced(stockUpdate)
    }
}
