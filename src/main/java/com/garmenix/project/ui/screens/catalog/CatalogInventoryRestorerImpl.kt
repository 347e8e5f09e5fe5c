/*
 * Gives stock back to local inventory when an order is deleted, and logs each return as an
 * unsynced product update. restoreDeletedOrderInventory walks the order's items and adds each
 * item's quantity back either to its variant or to its plain product, then calls
 * recordRestoreUpdate for that item. Parents of restored variants are gathered during the loop and
 * recomputed afterwards from their variants. Every stock write and update record in one call
 * shares a single timestamp taken at the start.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import kotlin.time.Instant

class CatalogInventoryRestorerImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
) : CatalogInventoryRestorer {
    override suspend fun restoreDeletedOrderInventory(order: OrderDomain) {
        // An order with no items returns before the clock is read, so nothing is written.
        if (order.items.isEmpty()) return

        val now = OraClock.now()
        // A set, so a parent with several restored variants is recalculated only once.
        val variantParentProductIds = mutableSetOf<String>()

        order.items.forEach { item ->
            // Only stock that was actually deducted is given back.
            val restoreQty = when {
                // A completed order restores every item in full; otherwise only items with
                // isProcessed set count, e.g. an unprocessed quantity of 3 on a pending order
                // becomes 0 and is skipped.
                order.status == OrderStatus.COMPLETED -> item.quantity
                item.isProcessed -> item.quantity
                else -> 0.0
            }
            // Also skips zero or negative item quantities.
            if (restoreQty <= 0.0) return@forEach

            val variantId = item.variantId
            if (variantId != null) {
                val variantResult = productVariantLocalRepository.getVariantById(variantId)
                // A failed or empty lookup gives null, so that item gets no stock change and no
                // update record.
                val priorVariant = if (variantResult is DataResult.Success) variantResult.data else null
                // New stock is the prior stock plus the restored amount, passed through
                // Quantity.round, e.g. 4 plus 2 is stored as 6.
                priorVariant?.let { variant ->
                    productVariantLocalRepository.updateVariantStock(
                        variantId = variant.id,
                        stock = Quantity.round(variant.currentStock + restoreQty),
                        updatedAt = now.toString(),
                    )
                    // The parent is queued only when the variant was found and updated.
                    variantParentProductIds.add(item.productItemId)
                    recordRestoreUpdate(
                        order = order,
                        item = item,
                        productName = item.name,
                        quantityAdded = restoreQty,
                        previousStock = variant.currentStock,
                        variantId = variant.id,
                        variantLabel = variant.variantLabel(),
                        now = now,
                    )
                }
            } else {
                val productResult = productLocal.getProductById(item.productItemId)
                val priorProduct = if (productResult is DataResult.Success) productResult.data else null
                priorProduct?.let { p ->
                    val restored = p.copy(
                        currentStock = Quantity.round(p.currentStock + restoreQty),
                        lastUpdated = now,
                    )
                    // The product copy carrying the new stock and timestamp is written back
                    // through insertProductUnsynced.
                    productLocal.insertProductUnsynced(restored)
                    recordRestoreUpdate(
                        order = order,
                        item = item,
                        productName = p.name,
                        quantityAdded = restoreQty,
                        previousStock = p.currentStock,
                        variantId = null,
                        variantLabel = null,
                        now = now,
                    )
                }
            }
        }

        // Parent products of restored variants take the summed stock of their variants.
        variantParentProductIds.forEach { productId ->
            val productResult = productLocal.getProductById(productId)
            // A parent that cannot be loaded is left untouched.
            val parent = (if (productResult is DataResult.Success) productResult.data else null) ?: return@forEach
            val variantsResult = productVariantLocalRepository.getVariantsByProductId(productId)
            val variants = if (variantsResult is DataResult.Success) variantsResult.data else emptyList()
            // Sums all variants of the parent, not just the restored ones, e.g. variants at 6 and
            // 4 give the parent 10.
            val totalStock = variants.sumOf { it.currentStock }
            // hasVariants is set to true because this parent was reached through a variant.
            val updated = parent.copy(
                currentStock = totalStock,
                lastUpdated = now,
                hasVariants = true,
            )
            productLocal.insertProductUnsynced(updated)
        }
    }

    /**
     * Builds one QUANTITY_ADDED history entry per restored item, using the stock as it was before
     * this restore.
     */
    private suspend fun recordRestoreUpdate(
        order: OrderDomain,
        item: OrderItemDomain,
        productName: String,
        quantityAdded: Double,
        previousStock: Double,
        variantId: String?,
        variantLabel: String?,
        now: Instant,
    ) {
        // The id is keyed on a fixed tag, the order id and the item id, so a given order item
        // always maps to the same entry id. totalQuantity repeats the same rounded sum that was
        // written as the new stock. The reason text shows only the first 8 characters of the order
        // id.
        productUpdateLocalRepository.insertProductUpdateUnsynced(
            ProductUpdateDomain(
                id = deterministicUuid("stock-restore", order.orderId, item.id),
                businessId = order.businessId,
                productId = item.productItemId,
                updatedBy = order.userId,
                userId = order.userId,
                name = productName,
                quantityChange = quantityAdded,
                totalQuantity = Quantity.round(previousStock + quantityAdded),
                updateTime = now,
                createdAt = now,
                updateType = UpdateType.QUANTITY_ADDED,
                previousQuantity = previousStock,
                reason = "Order deleted \u00b7 order #${order.orderId.take(8)}",
                variantId = variantId,
                variantLabel = variantLabel,
            ),
        )
    }
}
