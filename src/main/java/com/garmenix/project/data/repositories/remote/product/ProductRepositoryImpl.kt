/*
 * Stores and reads inventory products through three network sources: product items, product
 * batches and product update history. Creating or updating a product writes the product first, and
 * only once that write succeeds does it add a batch record, plus a history entry for updates.
 * Every NetworkResult is turned into a DataResult, and DTOs are mapped to domain models, including
 * inside returned flows. Stock adjustment requests and decisions go straight to the item source.
 * Only createProductItem catches exceptions; in the other methods, exceptions from the sources
 * reach the caller.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSource
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Holds no state besides the three sources, so calls share nothing except what the sources keep.
 */
@OptIn(ExperimentalTime::class, ExperimentalUuidApi::class)
class ProductRepositoryImpl(
    private val productItemNetworkDataSource: ProductItemNetworkDataSource,
    private val productBatchNetworkDataSource: ProductBatchNetworkDataSource,
    private val productUpdatesNetworkSource: ProductUpdatesNetworkDataSource
) : ProductRepository {

    /**
     * The product is created first, then one batch numbered 1 holding the whole starting stock.
     * The returned product is the one the server sent back, not the one passed in.
     */
    override suspend fun createProductItem(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?
    ): DataResult<ProductDomain> {
        return try {
            // A null image is sent as an empty byte array, so the source always receives a
            // non-null array.
            val result = productItemNetworkDataSource.createProduct(
               productItem.copy(initialLotNumber = productItem.initialLotNumber).toDto(),
                businessId,
                imageByte ?: ByteArray(0),
                userId
            )
            when (result) {
                is NetworkResult.Success -> {
                    val initialBatchNumber = 1
                    // When both are set, expiryDate is used and expiresIn is ignored.
                    val expiryString = productItem.expiryDate ?: productItem.expiresIn

                    // A plain calendar date gets a midnight UTC time appended and parses on the
                    // first try. A full timestamp fails that first parse, because it would then
                    // hold two time parts, and is parsed as given. Text that neither parse accepts
                    // gives null, so the batch has no expiry.
                    val parsedInitialExpiry: Instant? = expiryString?.let { dateString ->
                        runCatching { Instant.parse("${dateString}T00:00:00Z") }.getOrNull()
                            ?: runCatching { Instant.parse(dateString) }.getOrNull()
                    }

                    // Quantities come from the input product, but the unit cost comes from the
                    // server's copy. For example, a returned cost of 3.0 and a stock of 10.0 give
                    // a totalCost of 30.0.
                    val newBatch = ProductBatchDomain(
                        batchId = Uuid.random().toString(),
                        businessId = productItem.businessId,
                        productId = result.data.id,
                        batchNumber = initialBatchNumber,
                        originalQuantity = productItem.currentStock,
                        remainingQuantity = productItem.currentStock,
                        unitCost = result.data.currentCost,
                        totalCost = result.data.currentCost * productItem.currentStock,
                        createdAt = OraClock.now().toString(),
                        updateAt = OraClock.now().toString(),
                        lotNumber = productItem.initialLotNumber,
                        expiresAt = parsedInitialExpiry
                    )

                    // If the batch write fails, an error is returned in place of the product.
                    val batchResult = productBatchNetworkDataSource.createProductBatch(newBatch)
                    if (batchResult is NetworkResult.Error) {
                        return DataResult.Error("Failed to create initial batch:${batchResult.message}")
                    }

                    DataResult.Success(result.data.toDomain())
                }
                is NetworkResult.Error -> DataResult.Error(result.message)
            }
        } catch (e: Exception) {
            // Catches exceptions thrown by either source call and prefixes their message.
            DataResult.Error("Failed to create product:${e.message}")
        }
    }

    /**
     * Reads the stored product and compares it with the input to find the stock and price changes.
     * It then prepares an optional history entry and an optional batch, writes the product, and
     * afterwards writes the batch and then the history entry. Nothing here catches exceptions.
     */
    override suspend fun updateProductItem(
        productItem: ProductDomain,
        imageByte: ByteArray?,
        userId: String,
        updateType: UpdateType?,
        reason: String?,
        lotNumber: String?,
        expiresAt: Instant?,
        trackUpdate: Boolean
    ): DataResult<ProductDomain> {
        // Compare against the stored product; if it cannot be fetched, create it first.
        val currentDto = when (val currentResult = productItemNetworkDataSource.getProductById(productItem.businessId, productItem.id)) {
            is NetworkResult.Success -> currentResult.data
            is NetworkResult.Error -> when (val createResult = productItemNetworkDataSource.createProduct(productItem.toDto(), productItem.businessId, imageByte ?: ByteArray(0), userId)) {
                is NetworkResult.Success -> createResult.data
                is NetworkResult.Error -> return DataResult.Error(
                    "Product lookup failed (${currentResult.message}) and create failed: ${createResult.message}"
                )
            }
        }
        // All change detection below compares the input against this stored copy.
        val currentProduct = currentDto.toDomain()
        val buyingPriceChanged = productItem.buyingPrice != currentProduct.buyingPrice
        val sellingPriceChanged = productItem.sellingPrice != currentProduct.sellingPrice
        // The difference is rounded by Quantity.round before any comparison with zero. For
        // example, a stored stock of 10.0 and a new stock of 7.0 give -3.0.
        val quantityDiff = Quantity.round(productItem.currentStock - currentProduct.currentStock)
        val isIncrease = quantityDiff > 0.0
        val isDecrease = quantityDiff < 0.0
        // Stock changes take priority over price changes: a stock rise with a new price still
        // counts as QUANTITY_ADDED. The else branch is reached only when quantityDiff is NaN,
        // since the other comparisons cover every other Double.
        val defaultUpdateType = when {
            quantityDiff == 0.0 && (buyingPriceChanged || sellingPriceChanged) -> UpdateType.PRICE_UPDATED
            quantityDiff == 0.0 -> UpdateType.PRODUCT_MODIFIED
            isIncrease -> UpdateType.QUANTITY_ADDED
            isDecrease -> UpdateType.QUANTITY_USED
            else -> UpdateType.QUANTITY_UPDATED
        }
        // An entry is made only when tracking is requested and the stock or a price actually
        // changed. A change to other fields alone, PRODUCT_MODIFIED, is never recorded.
        val shouldTrack = trackUpdate && (quantityDiff != 0.0 || buyingPriceChanged || sellingPriceChanged)
        // In the example above, the entry holds previousQuantity 10.0, quantityChange -3.0 and
        // totalQuantity 7.0. A caller-supplied updateType replaces the computed default here only.
        val productUpdate = if (shouldTrack) {
            ProductUpdateDomain(
                id = Uuid.random().toString(),
                businessId = productItem.businessId,
                productId = productItem.id,
                updatedBy = userId,
                name = productItem.name,
                quantityChange = quantityDiff,
                totalQuantity = productItem.currentStock,
                createdAt = OraClock.now(),
                updateTime = OraClock.now(),
                updateType = updateType ?: defaultUpdateType,
                previousQuantity = currentProduct.currentStock,
                reason = reason?.trim()?.takeIf { it.isNotEmpty() }
            )
        } else null
        val newBatch = if (isIncrease) {
            // Only a stock increase opens a batch, and it holds just the added amount at the
            // current buying price. For example, 4 added at 2.5 gives a totalCost of 10.0. The
            // batch number is one above the highest existing one, or 1 when there are no batches.
            // It is written only once the product update has succeeded.
            ProductBatchDomain(
                batchId = Uuid.random().toString(),
                businessId = productItem.businessId,
                productId = productItem.id,
                batchNumber = (currentProduct.batches.maxOfOrNull { it.batchNumber } ?: 0) + 1,
                originalQuantity = quantityDiff,
                remainingQuantity = quantityDiff,
                unitCost = productItem.buyingPrice,
                totalCost = productItem.buyingPrice * quantityDiff,
                createdAt = OraClock.now().toString(),
                updateAt = OraClock.now().toString(),
                lotNumber = lotNumber,
                expiresAt = expiresAt
            )
        } else null
        // The given lot number becomes the product's initialLotNumber only on a stock increase;
        // otherwise the product keeps the lot it was given.
        val productToStore = if (isIncrease && lotNumber != null) {
            productItem.copy(initialLotNumber = lotNumber)
        } else {
            productItem
        }
        // The batch and history writes below run only after this update succeeds. On failure,
        // neither is attempted.
        return when (val result = productItemNetworkDataSource.updateProduct(productToStore.toDto(), imageByte ?: ByteArray(0), userId)) {
            is NetworkResult.Success -> {
                if (newBatch != null) {
                    val batchResult = productBatchNetworkDataSource.createProductBatch(newBatch)
                    if (batchResult is NetworkResult.Error) {
                        return DataResult.Error("Failed to create batch:${batchResult.message}")
                    }
                }
                // The history entry is written last. Its result is not inspected, so the returned
                // value depends only on the product update and the batch write.
                if (productUpdate != null) {
                    productUpdatesNetworkSource.createProductUpdates(listOf(productUpdate))
                }
                // Returns the product as the server stored it.
                DataResult.Success(result.data.toDomain())
            }
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
    /**
     * Passes the product, user and converted update type to the item source and returns its
     * Boolean unchanged.
     */
    override suspend fun productItemUpdateTracker(
        productItem: ProductDomain,
        userId: String,
        updateType: UpdateType
    ): DataResult<Boolean> {
        return when (val result = productItemNetworkDataSource.updateTracker(productItem.toDto(),userId,updateType.toDto())) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }


    /**
     * The since value is passed through unchanged. On success, the flow is wrapped so each list it
     * emits is mapped to domain models. The error keeps both the message and its cause.
     */
    override suspend fun fetchProductItems(
        businessId: String,
        since: Instant?
    ): DataResult<kotlinx.coroutines.flow.Flow<List<ProductDomain>>>{
        return when (val result = productItemNetworkDataSource.getBusinessProducts(businessId,since)) {
            is NetworkResult.Success -> DataResult.Success(
                result.data.map { dtoList ->
                    dtoList.map { it.toDomain() }
                }
            )
            is NetworkResult.Error -> DataResult.Error(
                result.message,
                result.cause
            )
        }
    }

    /**
     * Returns whatever set the source reports. The message and cause are both kept on error.
     */
    override suspend fun fetchExistingProductIds(
        businessId: String,
        productIds: Collection<String>
    ): DataResult<Set<String>> {
        return when (val result = productItemNetworkDataSource.fetchExistingProductIds(businessId, productIds)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message,result.cause)
        }
    }

    /**
     * Errors keep only the message, not the cause.
     */
    override suspend fun fetchAllProductImages(businessId: String): DataResult<List<String>> {
        return when (val result = productItemNetworkDataSource.fetchAllProductImages(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    /**
     * Consecutive equal lists from the source are dropped, so collectors see only changes.
     */
    override fun observeProductImagesRealtime(businessId: String): Flow<List<String>> =
        productItemNetworkDataSource.observeProductImagesRealtime(businessId)
            .distinctUntilChanged()

    /**
     * A null emission, meaning no product for the ids, stays null after mapping.
     */
    override fun observeProductItem(productItemId: String, businessId: String): Flow<ProductDomain?> {
        return productItemNetworkDataSource.observeProduct(productItemId, businessId)
            .map { it?.toDomain() }
    }

    /**
     * The request is sent as a DTO, and the server's stored version is returned as a domain model.
     */
    override suspend fun requestStockAdjustment(request: com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain): DataResult<com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain> {
        return when (val res = productItemNetworkDataSource.requestStockAdjustment(request.toDto())) {
            is NetworkResult.Success -> DataResult.Success(res.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(res.message)
        }
    }

    /**
     * Approval, rejection and reversion share one shape: request id, approver id and an optional
     * note are passed through. The updated request comes back mapped to a domain model.
     */
    override suspend fun approveStockAdjustment(requestId: String, approverId: String, decisionNote: String?): DataResult<com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain> {
        return when (val res = productItemNetworkDataSource.approveStockAdjustment(requestId, approverId, decisionNote)) {
            is NetworkResult.Success -> DataResult.Success(res.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(res.message)
        }
    }

    /**
     * The note may be null and is forwarded as is.
     */
    override suspend fun rejectStockAdjustment(requestId: String, approverId: String, decisionNote: String?): DataResult<com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain> {
        return when (val res = productItemNetworkDataSource.rejectStockAdjustment(requestId, approverId, decisionNote)) {
            is NetworkResult.Success -> DataResult.Success(res.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(res.message)
        }
    }

    /**
     * Returns the request as the source reports it after the reversion.
     */
    override suspend fun revertStockAdjustment(requestId: String, approverId: String, decisionNote: String?): DataResult<com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain> {
        return when (val res = productItemNetworkDataSource.revertStockAdjustment(requestId, approverId, decisionNote)) {
            is NetworkResult.Success -> DataResult.Success(res.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(res.message)
        }
    }

    /**
     * Each emitted list is mapped to domain models. Unlike fetchProductItems, the error here drops
     * the cause.
     */
    override suspend fun fetchStockAdjustmentRequests(businessId: String): DataResult<kotlinx.coroutines.flow.Flow<List<com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain>>> {
        return when (val res = productItemNetworkDataSource.fetchStockAdjustmentRequests(businessId)) {
            is NetworkResult.Success -> DataResult.Success(res.data.map { list -> list.map { it.toDomain() } })
            is NetworkResult.Error -> DataResult.Error(res.message)
        }
    }
}
