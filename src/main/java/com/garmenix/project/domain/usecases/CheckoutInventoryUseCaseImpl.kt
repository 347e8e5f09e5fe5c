/*
 * Runs checkout for an order: it checks that payment is complete and stock covers the order, then
 * records payments, deducts product and variant stock per item, and for restaurant businesses
 * deducts bill-of-materials raw materials. It then builds a finalized order and hands it to a
 * persistence callback from the caller. Deduction works on deltas: an item's `quantity` minus its
 * `processedQuantity` when already processed. So `processOrderItems` and the BOM deduction must
 * read the original order, before `buildFinalizedOrder` marks every item processed. All stock
 * changes go through the local repositories as unsynced writes, and low-stock notifications fire
 * only when a write crosses a threshold.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.Logger
import com.garmenix.project.data.services.sqldelight.ProductConsumptionLocalPersistenceService
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheck
import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.stockTaken
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

private const val TAG = "CheckoutInventoryUseCase"

/**
 * Holds no mutable state of its own; every read and write of stock goes through the injected
 * repositories, so two checkouts of the same order can each deduct what they see as unprocessed.
 */
class CheckoutInventoryUseCaseImpl(
    private val inventoryDeduction: InventoryDeductionUseCase,
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val rawMaterialLocal: RawMaterialLocalRepository,
    private val productConsumptionLocalPersistenceService: ProductConsumptionLocalPersistenceService,
    private val notificationTrigger: NotificationTrigger,
    private val checkoutStockCheck: CheckoutStockCheck,
) : CheckoutInventoryUseCase {

    /**
     * Marks every unprocessed item as processed, with processedQuantity set to its full quantity.
     * Items already processed get their lineTotal recomputed and processedQuantity raised to
     * quantity when quantity has grown. The total comes from
     * paymentState, not from the items.
     */
    private fun buildFinalizedOrder(
        order: OrderDomain,
        paymentState: PaymentUiState,
        payments: List<PaymentDomain>,
        markCompleted: Boolean,
    ): OrderDomain {
        // One timestamp is taken so that `updatedAt` is the same for the whole built order.
        val now = OraClock.now()
        // The whole-number amount from the payment dialog becomes the order total, converted to
        // Double below, so item line totals don't change the order total.
        val totalAmount = paymentState.totalAmount
        return order.copy(
            items = order.items.map { item ->
                if (item.isProcessed) {
                    // `maxOf` keeps a higher processed count when the quantity has shrunk:
                    // processed 5, quantity 3 keeps 5, while processed 3, quantity 5 becomes 5. A
                    // later delta of quantity minus processed is then zero or negative and is
                    // skipped.
                    item.copy(
                        totalPrice = item.lineTotal(),
                        processedQuantity = maxOf(item.processedQuantity, item.quantity),
                    )
                } else {
                    // First finalization of a line: the whole quantity counts as processed, which
                    // matches what `processOrderItems` deducted for an unprocessed item.
                    item.copy(
                        totalPrice = item.lineTotal(),
                        isProcessed = true,
                        processedQuantity = item.quantity,
                    )
                }
            },
            totalAmount = totalAmount.toDouble(),
            status = if (markCompleted) OrderStatus.COMPLETED else order.status,
            payment = payments,
            updatedAt = now,
        )
    }

    /**
     * Gates checkout on payment and stock, then runs `finalizeCheckout`; `processPayments` and
     * `updateOrderWithPaymentsSync` come from the caller, so recording and persisting stay outside
     * this class.
     */
    override suspend fun completePayment(
        order: OrderDomain,
        paymentState: PaymentUiState,
        businessType: BusinessType,
        processPayments: (businessId: String, orderId: String) -> List<PaymentDomain>,
        updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    ): CheckoutResult {
        Logger.log(
            "CheckoutInventoryUseCase: completePayment start orderId=${order.orderId} " +
                "items=${order.items.size} services=${order.items.count { it.attachedToItemId != null }} " +
                "discounted=${order.items.count { it.discountBucketId != null }} " +
                "payments=${paymentState.splitPayments.size} total=${paymentState.totalAmount}",
            TAG,
        )

        // Any nonzero remainder, positive or negative, blocks checkout, and so does a zero total
        // even when nothing remains; for example total 0 and remaining 0 returns Incomplete.
        if (paymentState.remainingAmount != 0 || paymentState.totalAmount == 0) {
            Logger.log(
                "CheckoutInventoryUseCase: completePayment incomplete orderId=${order.orderId} " +
                    "remaining=${paymentState.remainingAmount} total=${paymentState.totalAmount}",
                TAG,
            )
            return CheckoutResult.Incomplete
        }

        // The stock check runs before any write, so an OutOfStock result leaves payments, stock
        // and the order untouched.
        val shortfalls = checkoutStockCheck(order)
        if (shortfalls.isNotEmpty()) {
            Logger.log(
                "CheckoutInventoryUseCase: completePayment blocked orderId=${order.orderId} shortfalls=$shortfalls",
                TAG,
            )
            return CheckoutResult.OutOfStock(shortfalls)
        }

        return try {
            // Once payments start being recorded, the rest runs even if the caller's scope is
            // cancelled, so recorded payments aren't left without the matching stock deductions
            // and order update.
            withContext(NonCancellable) {
                finalizeCheckout(order, paymentState, businessType, processPayments, updateOrderWithPaymentsSync)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from payment recording, deduction or persistence ends up here;
            // steps already run before the throw are not undone.
            Logger.log(
                "CheckoutInventoryUseCase: completePayment failed orderId=${order.orderId} error=${e.message}",
                TAG,
            )
            CheckoutResult.Failed(e.message)
        }
    }

    /**
     * Deducts stock for each line's unprocessed delta and returns the order with the split
     * payments attached and its status unchanged; it neither checks stock nor persists, and the
     * COGS total is discarded.
     */
    override suspend fun saveOrderWithoutPayment(
        order: OrderDomain,
        paymentState: PaymentUiState,
    ): OrderDomain {
        processOrderItems(order)
        return buildFinalizedOrder(
            order = order,
            paymentState = paymentState,
            payments = paymentState.splitPayments,
            markCompleted = false,
        )
    }

    /**
     * Saves an order with its payments but without completing it; BOM deduction runs after
     * persistence and regardless of its outcome.
     */
    override suspend fun saveOrderForLater(
        order: OrderDomain,
        paymentState: PaymentUiState,
        businessType: BusinessType,
        updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    ): CheckoutResult {
        val shortfalls = checkoutStockCheck(order)
        if (shortfalls.isNotEmpty()) {
            Logger.log(
                "CheckoutInventoryUseCase: saveOrderForLater blocked orderId=${order.orderId} shortfalls=$shortfalls",
                TAG,
            )
            return CheckoutResult.OutOfStock(shortfalls)
        }
        // The save, persistence and BOM deduction run uncancellably for the same reason as in
        // `completePayment`.
        return withContext(NonCancellable) {
            val updatedOrder = saveOrderWithoutPayment(order, paymentState)
            // This passes true where `finalizeCheckout` passes false; what the flag changes is up
            // to the callback.
            val result = updateOrderWithPaymentsSync(updatedOrder, true)

            // The original `order` is passed, not `updatedOrder`: in the latter every line has
            // processedQuantity equal to quantity, so every delta would be zero and no raw
            // material would be deducted.
            if (businessType == BusinessType.RestaurantStore) {
                deductBOMForOrderItems(order)
            }

            // Success wraps the single order id in a list together with the saved order.
            when (result) {
                is DataResult.Success -> CheckoutResult.Success(listOf(order.orderId), updatedOrder)
                is DataResult.Error -> CheckoutResult.Failed(result.message)
            }
        }
    }

    /**
     * The steps run in a fixed order: payments, stock and COGS, BOM, building, persisting. An
     * exception at any step stops the rest and is turned into Failed by `completePayment`.
     */
    private suspend fun finalizeCheckout(
        order: OrderDomain,
        paymentState: PaymentUiState,
        businessType: BusinessType,
        processPayments: (businessId: String, orderId: String) -> List<PaymentDomain>,
        updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    ): CheckoutResult {
        // 1. Record payments
        val completedPayments = processPayments(order.businessId, order.orderId)

        // 2. Deduct inventory and calculate COGS
        processOrderItems(order)

        // 3. Deduct BOM components for composite products (Restaurant only)
        if (businessType == BusinessType.RestaurantStore) {
            // As in `saveOrderForLater`, the unfinalized order supplies the deltas.
            deductBOMForOrderItems(order)
        }

        // 4. Update order with payments and mark as COMPLETED
        val updatedOrder = buildFinalizedOrder(
            order = order,
            paymentState = paymentState,
            payments = completedPayments,
            markCompleted = true,
        )

        Logger.log(
            "CheckoutInventoryUseCase: completePayment finalized orderId=${updatedOrder.orderId} " +
                "status=${updatedOrder.status} items=${updatedOrder.items.size} " +
                "services=${updatedOrder.items.count { it.attachedToItemId != null }} " +
                "discounted=${updatedOrder.items.count { it.discountBucketId != null }} " +
                "total=${updatedOrder.totalAmount}",
            TAG,
        )

        // The result of the persistence callback alone decides between Success and Failed; stock
        // already deducted stays deducted either way.
        val updateResult = updateOrderWithPaymentsSync(updatedOrder, false)
        return when (updateResult) {
            is DataResult.Success -> {
                Logger.log(
                    "CheckoutInventoryUseCase: completePayment persisted and queued sync " +
                        "orderId=${order.orderId}",
                    TAG,
                )
                CheckoutResult.Success(listOf(order.orderId), updatedOrder)
            }
            is DataResult.Error -> {
                Logger.log(
                    "CheckoutInventoryUseCase: completePayment persistence failed " +
                        "orderId=${order.orderId} error=${updateResult.message}",
                    TAG,
                )
                CheckoutResult.Failed(updateResult.message)
            }
        }
    }

    /**
     * For each non-service line with a positive delta, it asks `inventoryDeduction` for the cost
     * of goods and adds it to the total. When the deduction succeeds, it writes the variant and
     * parent stock, may notify, and records a consumption entry. When it fails, it adds
     * buyingPrice times quantity as a fallback cost and still records consumption.
     */
    override suspend fun processOrderItems(order: OrderDomain): Double {
        var totalCOGS = 0.0
        val orderTimestamp = OraClock.now()

        for (item in order.items) {
            // A lookup that doesn't succeed counts as not a service, so the line goes on to
            // deduction.
            val isService = (productLocal.getProductById(item.productItemId) as? DataResult.Success)?.data?.isService == true
            // Services have no tracked stock, so there's nothing to deduct.
            if (isService) {
                Logger.log(
                    "CheckoutInventoryUseCase: processOrderItems skipped service " +
                        "orderId=${order.orderId} itemId=${item.id} productId=${item.productItemId}",
                    TAG,
                )
                continue
            }
            // Delta example: a processed line with quantity 5 and processedQuantity 3 deducts 2;
            // an unprocessed line with quantity 4 deducts 4. The result is rounded through
            // `Quantity.round`.
            val deductQty = Quantity.round(if (item.isProcessed) {
                item.quantity - item.processedQuantity
            } else {
                item.quantity
            })

            // A zero or negative delta, as after a quantity reduction, deducts nothing and writes
            // no consumption.
            if (deductQty <= 0.0) continue

            val product = (productLocal.getProductById(item.productItemId) as? DataResult.Success)?.data
            // FIFO is used when the product can't be loaded or has no costing method.
            val costingMethod = product?.costingMethod ?: CostingMethod.FIFO
            val variant = item.variantId?.let { variantId ->
                (productVariantLocalRepository.getVariantById(variantId) as? DataResult.Success)?.data
            }
            val variantLabel = variant?.variantLabel()
            // Reason names the quantity in the sold unit rather than the base-unit `deductQty`.
            val deductionReason = item.soldUnit?.let { soldUnit ->
                val factor = item.unitFactor?.takeIf { it > 0.0 } ?: 1.0
                // Example: deducting 6 base units with unitFactor 12 names 0.5 of the sold unit; a
                // missing or non-positive factor counts as 1.
                val quantityInDisplayedUnits = Quantity.round(deductQty / factor)
                "Order deduction · ${ProductUnits.quantityWithUnit(quantityInDisplayedUnits, soldUnit)}"
            } ?: "Order deduction"

            Logger.log(
                "CheckoutInventoryUseCase: processOrderItems item=${item.productItemId} " +
                    "orderItemVariantId=${item.variantId} variantResolved=${variant != null} qty=$deductQty",
                TAG,
            )

            // Any exception from the deduction becomes an Error result, so the loop goes on with
            // the other lines.
            val deductionResult = try {
                inventoryDeduction.processInventoryDeduction(
                    productId = item.productItemId,
                    businessId = order.businessId,
                    quantity = deductQty,
                    userId = order.userId,
                    costingMethod = costingMethod,
                    variantId = item.variantId,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error("Failed to process inventory deduction")
            }

            when (deductionResult) {
                is DataResult.Success -> {
                    // The success payload is this line's cost of goods.
                    val itemCOGS = deductionResult.data
                    totalCOGS += itemCOGS

                    // Update product stock and record consumption
                    if (product != null) {
                        // Before and after are resolved before the variant row is written, because
                        // the "before" sum reads the current variant stocks from the repository.
                        val (previousStock, newStock) = resolveStockBeforeAfter(
                            product = product,
                            variant = variant,
                            quantityToDeduct = deductQty,
                        )

                        if (variant != null) {
                            // Variant stock is floored at zero: stock 3 with a deduction of 5
                            // stores 0.
                            val updatedVariantStock = Quantity.round(variant.currentStock - deductQty).coerceAtLeast(0.0)
                            productVariantLocalRepository.updateVariantStock(
                                variantId = variant.id,
                                stock = updatedVariantStock,
                                updatedAt = orderTimestamp.toString(),
                            )
                            Logger.log(
                                "CheckoutInventoryUseCase: processOrderItems variant deduction " +
                                    "id=${variant.id} ${variant.currentStock} -> $updatedVariantStock (qty=$deductQty)",
                                TAG,
                            )
                        }

                        Logger.log(
                            "CheckoutInventoryUseCase: processOrderItems parent stock id=${product.id} " +
                                "$previousStock -> $newStock (viaVariantTotal=${variant != null})",
                            TAG,
                        )

                        // Keeps the local product row current with the new stock.
                        productLocal.insertProductUnsynced(
                            product.copy(
                                currentStock = newStock,
                                lastUpdated = orderTimestamp,
                            )
                        )

                        // The reorder level is a string; a blank or unparsable value becomes 0,
                        // which turns off the reorder-point check.
                        val reorderPoint = product.reorderLevel.toDoubleOrNull() ?: 0.0
                        // Notifications fire only on a crossing. With reorder level 10, going from
                        // 12 to 9 notifies, but going from 9 to 7 doesn't; going from 1 to 0
                        // notifies as out of stock.
                        val crossedOutOfStock = previousStock > 0.0 && newStock <= 0.0
                        val crossedReorderPoint = reorderPoint > 0.0 && previousStock > reorderPoint && newStock <= reorderPoint
                        if (crossedOutOfStock || crossedReorderPoint) {
                            notificationTrigger.onLowStock(product.copy(currentStock = newStock))
                        }

                        // The consumption key is the item id plus the processed quantity before
                        // this run, or 0 for a first run, so each later increment of the same line
                        // gets its own key.
                        val processedQty = if (item.isProcessed) Quantity.format(item.processedQuantity) else 0
                        val saleId = "${item.id}:$processedQty"
                        // The entry records the stock actually removed, which can be less than
                        // `deductQty` when stock ran short, not the amount requested.
                        val actualStockDecrement = stockActuallyTaken(
                            product = product,
                            variant = variant,
                            quantityToDeduct = deductQty,
                        )
                        productConsumptionLocalPersistenceService.persistProductConsumption(
                            order = order,
                            lineKey = saleId,
                            product = product,
                            quantityToDeduct = actualStockDecrement,
                            previousQuantity = previousStock,
                            updatedStock = newStock,
                            updateTime = orderTimestamp,
                            synced = false,
                            variantId = item.variantId,
                            variantLabel = variantLabel,
                            reason = deductionReason,
                        )
                    }
                }
                is DataResult.Error -> {
                    // In this branch no product or variant row is written and no notification
                    // fires.
                    Logger.logError(
                        "CheckoutInventoryUseCase: processOrderItems deduction FAILED item=${item.productItemId} " +
                            "variantId=${item.variantId} qty=$deductQty message=${deductionResult.message}",
                    )

                    // Fall back to the buying price for COGS
                    totalCOGS += (product?.buyingPrice ?: 0.0) * deductQty

                    // The consumption entry is still written here, with the before and after
                    // computed as if the deduction had gone through.
                    if (product != null) {
                        val (previousStock, newStock) = resolveStockBeforeAfter(
                            product = product,
                            variant = variant,
                            quantityToDeduct = deductQty,
                        )

                        val processedQty = if (item.isProcessed) Quantity.format(item.processedQuantity) else 0
                        val saleId = "${item.id}:$processedQty"
                        val actualStockDecrement = stockActuallyTaken(
                            product = product,
                            variant = variant,
                            quantityToDeduct = deductQty,
                        )
                        productConsumptionLocalPersistenceService.persistProductConsumption(
                            order = order,
                            lineKey = saleId,
                            product = product,
                            quantityToDeduct = actualStockDecrement,
                            previousQuantity = previousStock,
                            updatedStock = newStock,
                            updateTime = orderTimestamp,
                            synced = false,
                            variantId = item.variantId,
                            variantLabel = variantLabel,
                            reason = deductionReason,
                        )
                    }
                }
            }
        }

        // The total is the sum of each line's deduction cost or fallback cost; service lines and
        // lines without a positive delta add nothing.
        return totalCOGS
    }

    /** Stock before/after this line's deduction. With a variant, "before" is the sum of all the product's variant stocks (the parent's stock if they can't be loaded), else the parent product's stock; "after" is "before" minus the stock actually taken, floored at zero. */
    private suspend fun resolveStockBeforeAfter(
        product: ProductDomain,
        variant: ProductVariantDomain?,
        quantityToDeduct: Double,
    ): Pair<Double, Double> {
        // Example: a product's variants hold 4 and 6, so "before" is 10; taking the full 3 from
        // one variant gives an "after" of 7. If the variant list can't be loaded, the parent's
        // stock is used.
        val stockBefore = if (variant != null) {
            (productVariantLocalRepository.getVariantsByProductId(product.id) as? DataResult.Success)
                ?.data
                ?.sumOf { it.currentStock } ?: product.currentStock
        } else {
            product.currentStock
        }
        val stockDecrement = stockActuallyTaken(
            product = product,
            variant = variant,
            quantityToDeduct = quantityToDeduct,
        )
        // The "after" value is rounded and never goes below zero.
        val stockAfter = Quantity.round(stockBefore - stockDecrement).coerceAtLeast(0.0)
        return stockBefore to stockAfter
    }

    /** How much [quantityToDeduct] actually reduced stock, not the requested quantity — see [stockTaken]. A variant line deducts from that narrower stock when one's attached, else the parent row's. */
    private fun stockActuallyTaken(
        product: ProductDomain,
        variant: ProductVariantDomain?,
        quantityToDeduct: Double,
    ): Double = stockTaken(
        available = variant?.currentStock ?: product.currentStock,
        requested = quantityToDeduct,
    )

    /**
     * Uses the same delta rule as `processOrderItems`, unrounded here. A product that can't be
     * loaded isn't treated as a service; `deductProductBOMItems` then returns early on its own
     * lookup.
     */
    override suspend fun deductBOMForOrderItems(order: OrderDomain) {
        for (item in order.items) {
            val product = (productLocal.getProductById(item.productItemId) as? DataResult.Success)?.data
            // Services have no BOM; skip them.
            if (product?.isService == true) continue
            val soldQty = if (item.isProcessed) {
                item.quantity - item.processedQuantity
            } else {
                item.quantity
            }
            if (soldQty > 0.0) {
                deductProductBOMItems(item.productItemId, soldQty)
            }
        }
    }

    /**
     * Restores each line's full quantity whatever its processed state, with no service check; a
     * product without a BOM or with no components is skipped inside `restoreProductBOMItems`.
     */
    override suspend fun restoreBOMForOrderItems(order: OrderDomain) {
        for (item in order.items) {
            val restoredQty = item.quantity
            if (restoredQty > 0.0) {
                restoreProductBOMItems(item.productItemId, restoredQty)
            }
        }
    }

    /**
     * All or nothing per product: if any loaded component is short, none of the components are
     * deducted, and only an error is logged. Components whose raw material can't be loaded are
     * left out of both the check and the deduction.
     */
    private suspend fun deductProductBOMItems(productItemId: String, quantitySold: Double) {
        val product = (productLocal.getProductById(productItemId) as? DataResult.Success)?.data
            ?: return
        val bom = product.bom ?: return
        if (bom.components.isEmpty()) return

        val rawMaterials = bom.components.mapNotNull { component ->
            val rawMaterial = (rawMaterialLocal.getRawMaterialById(component.rawMaterialId) as? DataResult.Success)?.data
            rawMaterial?.let { component to it }
        }

        // Check stock for all components
        val insufficientMaterials = rawMaterials.mapNotNull { (component, rawMaterial) ->
            val requiredQty = quantitySold * component.quantity
            // Example: selling 2 of a product whose component needs 0.25 requires 0.5. The numbers
            // are compared as stored; the two units appear only in the message.
            if (rawMaterial.quantity < requiredQty) {
                "${rawMaterial.name} (need: $requiredQty ${component.unit}, available: ${rawMaterial.quantity} ${rawMaterial.unitOfMeasure})"
            } else {
                null
            }
        }

        // A shortfall doesn't stop the sale: callers ignore it, and product stock has already been
        // handled separately.
        if (insufficientMaterials.isNotEmpty()) {
            Logger.logError(
                "CheckoutInventoryUseCase: deductBOMForOrderItems insufficient stock for: ${insufficientMaterials.joinToString(", ")}"
            )
            return
        }

        // Deduct all components
        rawMaterials.forEach { (component, rawMaterial) ->
            val qtyToDeduct = quantitySold * component.quantity
            // After the sufficiency check above, this stays at zero or more, so no floor is
            // applied here.
            val newQty = rawMaterial.quantity - qtyToDeduct

            val updatedRawMaterial = rawMaterial.copy(
                quantity = newQty,
                lastUpdated = OraClock.now(),
            )

            // Local write, with the sale recorded as the reason.
            rawMaterialLocal.insertRawMaterialUnsynced(
                rawMaterial = updatedRawMaterial,
                reason = "Used in a sale",
            )

            // This uses the same crossing rule as the product notifications, but the reorder point
            // here is already numeric.
            val reorderPoint = rawMaterial.reorderPoint
            val crossedOutOfStock = rawMaterial.quantity > 0.0 && newQty <= 0.0
            val crossedReorderPoint = reorderPoint > 0.0 && rawMaterial.quantity > reorderPoint && newQty <= reorderPoint
            if (crossedOutOfStock || crossedReorderPoint) {
                notificationTrigger.onLowStock(updatedRawMaterial)
            }
        }
    }

    /**
     * Adds back each loaded component's share with no stock check and no notification; components
     * whose raw material can't be loaded are skipped.
     */
    private suspend fun restoreProductBOMItems(productItemId: String, quantityRestored: Double) {
        val product = (productLocal.getProductById(productItemId) as? DataResult.Success)?.data
            ?: return
        val bom = product.bom ?: return
        if (bom.components.isEmpty()) return

        val rawMaterials = bom.components.mapNotNull { component ->
            val rawMaterial = (rawMaterialLocal.getRawMaterialById(component.rawMaterialId) as? DataResult.Success)?.data
            rawMaterial?.let { component to it }
        }

        rawMaterials.forEach { (component, rawMaterial) ->
            val qtyToRestore = quantityRestored * component.quantity
            // Example: restoring 2 of a product whose component needs 0.25 adds 0.5 to that raw
            // material.
            val updatedRawMaterial = rawMaterial.copy(
                quantity = rawMaterial.quantity + qtyToRestore,
                lastUpdated = OraClock.now(),
            )

            // Local write, matching deductProductBOMItems.
            rawMaterialLocal.insertRawMaterialUnsynced(
                rawMaterial = updatedRawMaterial,
                reason = "Sale reversed",
            )
        }
    }
}
