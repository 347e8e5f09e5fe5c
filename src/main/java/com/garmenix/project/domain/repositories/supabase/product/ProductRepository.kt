/*
 * Declares the product contract for a business. It covers creating and updating products with
 * optional image bytes, reading and observing products and their images, recording product
 * updates, and moving stock adjustment requests through request, approve, reject and revert.
 * Suspend calls return DataResult, while both observe methods return plain Flows.
 */
package com.garmenix.project.domain.repositories.supabase.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface ProductRepository {
    suspend fun createProductItem(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray? = null
    ): DataResult<ProductDomain>

    /**
     * Only productItem, imageByte and userId are required. updateType, reason, lotNumber,
     * expiresAt and trackUpdate default to null or false, so a plain edit can pass none of them.
     */
    suspend fun updateProductItem(
        productItem: ProductDomain,
        imageByte: ByteArray?,
        userId: String,
        updateType: UpdateType? = null,
        reason: String? = null,
        lotNumber: String? = null,
        expiresAt: Instant? = null,
        trackUpdate: Boolean = false
    ): DataResult<ProductDomain>

    /**
     * since defaults to null, and the returned Flow is itself wrapped in DataResult.
     */
    suspend fun fetchProductItems(businessId: String, since: Instant? = null): DataResult<Flow<List<ProductDomain>>>

    /**
     * Takes any Collection of ids but returns a Set, so repeated input ids appear at most once in
     * the answer.
     */
    suspend fun fetchExistingProductIds(businessId: String, productIds: Collection<String>): DataResult<Set<String>>

    suspend fun fetchAllProductImages(businessId: String): DataResult<List<String>>

    /**
     * Unlike fetchAllProductImages, this is neither suspend nor wrapped in DataResult, so it can
     * be called outside a coroutine.
     */
    fun observeProductImagesRealtime(businessId: String): Flow<List<String>>

    suspend fun productItemUpdateTracker(
        productItem: ProductDomain,
        userId: String,
        updateType: UpdateType
    ): DataResult<Boolean>

    fun observeProductItem(productItemId: String, businessId: String): Flow<ProductDomain?>

    suspend fun requestStockAdjustment(
        request: StockAdjustmentRequestDomain
    ): DataResult<StockAdjustmentRequestDomain>

    /**
     * Approve, reject and revert take the same inputs: a request id, an approver id and an
     * optional note. Each returns the request in DataResult.
     */
    suspend fun approveStockAdjustment(
        requestId: String,
        approverId: String,
        decisionNote: String? = null
    ): DataResult<StockAdjustmentRequestDomain>

    suspend fun rejectStockAdjustment(
        requestId: String,
        approverId: String,
        decisionNote: String? = null
    ): DataResult<StockAdjustmentRequestDomain>

    suspend fun revertStockAdjustment(
        requestId: String,
        approverId: String,
        decisionNote: String? = null
    ): DataResult<StockAdjustmentRequestDomain>

    suspend fun fetchStockAdjustmentRequests(
        businessId: String
    ): DataResult<Flow<List<StockAdjustmentRequestDomain>>>
}
