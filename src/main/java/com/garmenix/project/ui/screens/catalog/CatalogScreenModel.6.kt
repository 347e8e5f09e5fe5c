package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class CatalogScreenModel : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    private fun updateProduct(
        item: ProductDomain,
        quantity: Double,
        lineTotal: Double? = null
    ) {
        val customerId = state.value.activeCustomerId ?: return
        // The order is matched by comparing its orderId with the customer id. activeOrder is
        // preferred, and userOrdersList is the fallback.
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == customerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == customerId } ?: return
        val price = resolvePriceForTier(item, null, currentOrder.priceTier)
        Logger.log(
            "CatalogScreenModel: updateProduct orderId=${currentOrder.orderId} item=${item.name} qty=$quantity currentItems=${currentOrder.items.size}",
            "CatalogScreenModel"
        )

        val currentOrderQty = currentOrder.items
            .filter { it.productItemId == item.id && it.variantId == null && it.soldUnit == null }
            .sumOf { it.quantity }
        
        // The diff is measured against plain lines only (no variant, no sold unit). It is rounded
        // so that repeated float subtraction does not leave a residue such as 0.30000000000000004.
        val diff = com.garmenix.project.domain.utils.Quantity.round(quantity - currentOrderQty)

        // An optimistic value already in the map wins over the product's stored stock, so several
        // quick taps all subtract from the latest value.
        val currentAvailable = state.value.productItemQuantities[item.id] ?: item.currentStock
        val optimisticStockAfterTap = if (item.isService) currentAvailable else com.garmenix.project.domain.utils.Quantity.round(currentAvailable - diff)

        // Only increases are blocked, and services never are. Lowering a quantity always goes
        // through, even when stock is already negative. For example, with 2 available, 1 in the
        // order and 4 requested, diff is 3 and stock after the tap is -1, so the snackbar shows
        // "Only 2 … left".
        if (!item.isService && diff > 0 && optimisticStockAfterTap < 0.0) {
            showSnackBar(
                "Only ${
                    currentAvailable.coerceAtLeast(0.0).formatQuantity()
                } ${item.name} left in stock. Restock it in Inventory to sell more."
            )
            return
        }

        Logger.log(
            "CatalogScreenModel: updateProduct pricing item=${item.name} qty=$quantity selling=${item.sellingPrice} buying=${item.buyingPrice} resolvedPrice=$price",
            "CatalogScreenModel"
        )

        // The returned mutation carries both the new item list for the optimistic order and the
        // rows to update, delete and add in the database.
        val mutation = currentOrder.items.reconcileProductQuantity(
            item,
            quantity,
            currentOrder.priceTier,
            currentOrder.orderId,
            lineTotal
        )
        val newItems = mutation.items
        val optimisticOrder = currentOrder.copy(
            items = newItems,
            updatedAt = OraClock.now()
        )
        Logger.log(
            "CatalogScreenModel: product mutation orderId=${currentOrder.orderId} productId=${item.id} service=${item.isService} requestedQty=$quantity resultingItems=${newItems.size}",
            "CatalogScreenModel"
        )

        val currentQuantities = state.value.customerOrderQuantities

        updateState {
            val optimisticQuantities = if (item.isService) {
                null
            } else {
                currentQuantities?.plus(item.id to optimisticStockAfterTap)
            }
            val updatedProductItems = if (item.isService) {
                null
            } else {
                it.productItems?.map { itemModel ->
                    if (itemModel.id == item.id) {
                        com.garmenix.project.domain.models.supabase.inventory.ProductDomain(
                            id = itemModel.id,
                            legacyId = itemModel.legacyId,
                            name = itemModel.name,
                            currentStock = optimisticStockAfterTap,
                            buyingPrice = itemModel.buyingPrice,
                            sellingPrice = itemModel.sellingPrice,
                            lowStockThreshold = itemModel.lowStockThreshold,
                            warehouseId = itemModel.warehouseId,
                            createdAt = itemModel.createdAt,
                            updatedAt = itemModel.updatedAt,
                            reorderPoint = itemModel.reorderPoint,
                            targetStockLevel = itemModel.targetStockLevel,
                            shopId = itemModel.shopId,
                            type = itemModel.type,
                            variations = itemModel.variations
                        )
                    } else itemModel
                }
            }
            it.copy(
                activeOrder = optimisticOrder,
                productItems = updatedProductItems,
                productItemQuantities = optimisticQuantities ?: it.productItemQuantities,
                customerOrderQuantities = if (item.isService) {
                    currentQuantities
                } else {
                    (currentQuantities ?: emptyMap()) + (
                        getVariantProductKey(customerId, item.id, null) to quantity
                    )
                }
            )
        }

        // The state is already updated before these writes run. Updates, deletes and adds run one
        // after another inside a single coroutine.
        screenModelScope.launch {
            mutation.itemsToUpdate.forEach { itemToUpdate ->
                db.updateOrderItem(itemToUpdate)
            }

            mutation.itemIdsToDelete.forEach { itemId ->
                db.removeOrderItem(itemId)
            }

            if (mutation.itemsToAdd.isNotEmpty()) {
                db.addOrderItems(mutation.itemsToAdd)
            }
        }
    }

    private fun updateOrderItems(product: ProductDomain, quantity: Double) = updateProduct(product, quantity)

    private fun removeOrderItem(item: OrderItemDomain) {
        val customerId = state.value.activeCustomerId ?: return
        val currentOrder = currentCatalogOrder(state.value) ?: return
        if (currentOrder.orderId != item.orderId) return
        // Processed lines stay on the order. The state and the database are left unchanged.
        if (item.isProcessed) {
            showSnackBar("${item.name} is already saved on this order and can't be removed here.")
            return
        }
        // The filter's first term is the same for every row. When the tapped item is attached to
        // another item, parentIds stays empty and only that item is removed. Otherwise every
        // top-level line with the same product, variant and discount bucket is removed together.
        val parentIds = currentOrder.items
            .filter {
                item.attachedToItemId == null &&
                    it.attachedToItemId == null &&
                    it.productItemId == item.productItemId &&
                    it.variantId == item.variantId &&
                    it.discountBucketId == item.discountBucketId
            }
            .map { it.id }
            .toSet()
        val idsToRemove = if (parentIds.isNotEmpty()) {
            // Attached lines go along with their parents, so none is left pointing at a removed
            // parent.
            parentIds + currentOrder.items.filter { it.attachedToItemId in parentIds }.map { it.id }
        } else {
            setOf(item.id)
        }
        // Only removed top-level lines with a product id give stock back. Attached lines do not.
        val removedProductItems = currentOrder.items.filter {
            it.id in idsToRemove && it.attachedToItemId == null && it.productItemId.isNotBlank()
        }
        // The whole restored amount goes to the tapped item's stock key. Service lines are
        // excluded.
        val qtyToRestoreByProduct = removedProductItems
            .filterNot { it.productItemId in state.value.serviceProductIds }
            .sumOf { it.quantity }

        val quantityKey = cartQuantityKey(item)
        val stockKey = stockQuantityKey(item)
        val currentAvailable = state.value.productItemQuantities[stockKey]
        val currentQuantities = state.value.customerOrderQuantities
        val optimisticOrder = currentOrder.copy(
            items = currentOrder.items.filterNot { it.id in idsToRemove },
            updatedAt = OraClock.now()
        )

        updateState {
            it.copy(
                activeOrder = optimisticOrder,
                productItemQuantities = it.productItemQuantities + (stockKey to ((currentAvailable ?: 0.0) + qtyToRestoreByProduct)),
                customerOrderQuantities = (currentQuantities ?: emptyMap()) + (quantityKey to 0.0)
            )
        }

        screenModelScope.launch {
            idsToRemove.forEach { db.removeOrderItem(it) }
        }
    }

    private fun updateVariantProduct(
        parent: ProductDomain,
        variant: ProductVariantDomain,
        quantity: Double
    ) {
        val customerId = state.value.activeCustomerId ?: return
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == customerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == customerId } ?: return
        val orderId = currentOrder.orderId
        val variantKey = variantCartKey(parent.id, variant.id)
        val selectedSellingPrice = resolvePriceForTier(parent, variant, currentOrder.priceTier)
        val buyingPrice = variant.buyingPrice ?: parent.buyingPrice
        val variantLabel = "${parent.name} (${variant.attributes.values.joinToString(" / ").ifBlank { variant.sku ?: variant.id }})"
        Logger.log(
            "CatalogScreenModel: updateVariantProduct pricing parent=${parent.name} variant=${variant.id} qty=$quantity tier=${currentOrder.priceTier} selling=${variant.sellingPrice ?: parent.sellingPrice} buying=$buyingPrice resolvedPrice=$selectedSellingPrice",
            "CatalogScreenModel"
        )

        val mutation = currentOrder.items.reconcileVariantQuantity(
            parent,
            variant,
            quantity,
            currentOrder.priceTier,
            currentOrder.orderId
        )
        val newItems = mutation.items
        val optimisticOrder = currentOrder.copy(
            items = newItems,
            updatedAt = OraClock.now()
        )
        Logger.log(
            "CatalogScreenModel: variant mutation orderId=$orderId parentId=${parent.id} variantId=${variant.id} requestedQty=$quantity resultingItems=${newItems.size}",
            "CatalogScreenModel"
        )

        // Unlike plain products, this sums every line of the variant whatever its sold unit is.
        val currentVarQty = currentOrder.items
            .filter { it.productItemId == parent.id && it.variantId == variant.id }
            .sumOf { it.quantity }
            
        val diff = com.garmenix.project.domain.utils.Quantity.round(quantity - currentVarQty)

        // The same diff is taken from both the variant's and the parent's stock. For example, with
        // the parent at 10, the variant at 4 and the quantity going from 1 to 3, diff is 2, the
        // variant becomes 2 and the parent becomes 8.
        val currentVarAvailable = state.value.productItemQuantities[variantKey] ?: variant.currentStock
        val newVarQuantity = com.garmenix.project.domain.utils.Quantity.round(currentVarAvailable - diff)
        
        val currentParentAvailable = state.value.productItemQuantities[parent.id] ?: parent.currentStock
        val newParentAvailable = com.garmenix.project.domain.utils.Quantity.round(currentParentAvailable - diff)
        
        val currentQuantities = state.value.customerOrderQuantities

        updateState {
            val newQuantities = (it.productItemQuantities + (variantKey to newVarQuantity))
                .plus(parent.id to newParentAvailable)

            it.copy(
                activeOrder = optimisticOrder,
                productItemQuantities = newQuantities,
                customerOrderQuantities = (currentQuantities ?: emptyMap()) + (
                    getVariantProductKey(customerId, variantKey, null) to quantity
                )
            )
        }

        screenModelScope.launch {
            mutation.itemsToUpdate.forEach { item ->
                db.updateOrderItem(item)
            }

            mutation.itemIdsToDelete.forEach { itemId ->
                db.removeOrderItem(itemId)
            }

            if (mutation.itemsToAdd.isNotEmpty()) {
                db.addOrderItems(mutation.itemsToAdd)
            }
        }
    }
}
