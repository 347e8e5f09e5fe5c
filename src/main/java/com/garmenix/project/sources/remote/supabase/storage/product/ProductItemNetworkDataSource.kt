/*
 * Declares the remote contract for the products of a business. It covers creation and update with
 * image bytes and the acting user, reads by id or by business with an optional since cutoff,
 * realtime observation, tracker updates, product image listing and the stock adjustment request
 * lifecycle. One-shot calls suspend and return NetworkResult, while the realtime streams are plain
 * Flows that do not suspend.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import com.garmenix.project.sources.remote.supabase.models.inventory.UpdateTypeDto
import kotlinx.coroutines.flow.Flow
import kotlin.time.Instant

interface ProductItemNetworkDataSource {
    suspend fun createProduct(
        item: ProductDto,
        businessId: String,
        imageByte: ByteArray,
        userId: String
    ): NetworkResult<ProductDto>

    suspend fun getProductById(
        businessId: String,
        productId: String
    ): NetworkResult<ProductDto>

    suspend fun getBusinessProducts(
        businessId: String,
        since: Instant? = null
    ): NetworkResult<Flow<List<ProductDto>>>

    /**
     * Takes candidate product ids for one business and answers with a Set, so duplicate ids in the
     * input collapse in the result.
     */
    suspend fun fetchExistingProductIds(
        businessId: String,
        productIds: Collection<String>
    ): NetworkResult<Set<String>>

    suspend fun updateProduct(
        item: ProductDto, imageByte: ByteArray, userId: String
    ): NetworkResult<ProductDto>

    // Realtime
    fun observeProduct(id: String, businessId: String): Flow<ProductDto?>

    // One-shot tracker update (returns `Boolean`)
    suspend fun updateTracker(
        item: ProductDto, userId: String, updateType: UpdateTypeDto
    ): NetworkResult<Boolean>

    // Image bulk fetch
    suspend fun fetchAllProductImages(
        businessId: String
    ): NetworkResult<List<String>>

    // Image realtime stream
    fun observeProductImagesRealtime(
        businessId: String
    ): Flow<List<String>>

    suspend fun requestStockAdjustment(request: StockAdjustmentRequestDto): NetworkResult<StockAdjustmentRequestDto>
    /**
     * Approve, reject and revert each name the request and the deciding user, take an optional
     * note that defaults to null, and return the request DTO from the response.
     */
    suspend fun approveStockAdjustment(requestId: String, approverId: String, decisionNote: String? = null): NetworkResult<StockAdjustmentRequestDto>
    suspend fun rejectStockAdjustment(requestId: String, approverId: String, decisionNote: String? = null): NetworkResult<StockAdjustmentRequestDto>
    suspend fun revertStockAdjustment(requestId: String, approverId: String, decisionNote: String? = null): NetworkResult<StockAdjustmentRequestDto>
    suspend fun fetchStockAdjustmentRequests(businessId: String): NetworkResult<Flow<List<StockAdjustmentRequestDto>>>
}
