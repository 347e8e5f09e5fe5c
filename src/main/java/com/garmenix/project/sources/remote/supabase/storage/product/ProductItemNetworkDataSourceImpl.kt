/*
 * Reads and writes product rows in the Supabase `products` table and stores product images through
 * an image storage client. When image bytes are given, the upload runs first and its returned URL
 * is written into the row before the insert or update. Reads, updates and the stock tracker filter
 * by business id as well as product id. Stock tracking reads the stored row, writes the new one,
 * then records the quantity delta in `product_updates`, while stock adjustment requests go through
 * server-side RPC functions. Most calls run inside safeApiCall with the token interceptor, and
 * each Flow returned here emits one loaded snapshot and completes.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.Logger
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductUpdateDto
import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import com.garmenix.project.sources.remote.supabase.models.inventory.UpdateTypeDto
import com.garmenix.project.sources.remote.supabase.sync.selectExistingIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val BUCKET_NAME = "product-images"

class ProductItemNetworkDataSourceImpl(
    internal val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
    private val imageStorageApiClient: ImageStorageApiClient
) : ProductItemNetworkDataSource {

    /**
     * Internal, like `supabase`, so code elsewhere in the module can build queries on the same
     * table that every product query here targets.
     */
    internal val table = "products"

    /**
     * Uploads [imageBytes] to the `product-images` bucket, replacing any existing file at the same path,
     * and returns its public URL with a cache-busting timestamp. Throws if the upload fails.
     */
    internal suspend fun uploadImage(
        productId: String,
        businessId: String,
        imageBytes: ByteArray,
        fileExtension: String = "jpg"
    ): String {
        // The path depends only on business and product, so every upload for one product with the
        // same extension goes to the same path; e.g. business b1 and product p9 give `b1/p9.jpg`.
        val fileName = "$businessId/$productId.$fileExtension"
        Logger.log("uploading to R2 [bucket=product-images, path=$fileName, bytes=${imageBytes.size}]", "ProductImage")
        // getOrThrow turns a failed upload result into an exception, and the callers here let it
        // abort the row write that would follow.
        return imageStorageApiClient.uploadImage(businessId, "product-images", fileName, imageBytes)
            .mapCatching { publicUrl ->
                Logger.log("R2 upload ok [path=$fileName, publicUrl=$publicUrl]", "ProductImage")
                // The path stays the same across uploads, so a millisecond timestamp parameter
                // (`...?t=<millis>`) makes each new upload produce a distinct URL that caches have
                // not stored.
                val cacheBustedUrl = "$publicUrl?t=${OraClock.now().toEpochMilliseconds()}"
                cacheBustedUrl
            }
            .getOrThrow()
    }

    private suspend fun refreshImagesForBusiness(businessId: String): List<String> {
        // Lists only under the `businessId/` prefix that uploadImage writes to, and a failed
        // listing is returned as an empty list.
        return imageStorageApiClient.listImages(businessId, "product-images", "$businessId/").getOrElse { emptyList() }
    }

    override suspend fun fetchAllProductImages(businessId: String): NetworkResult<List<String>> =
        safeApiCall(tokenInterceptor) {
            // A failed listing result becomes an empty list inside the block, so only exceptions
            // thrown by the client itself reach safeApiCall.
            imageStorageApiClient.listImages(businessId, "product-images", "$businessId/").getOrElse { emptyList() }
        }

    override fun observeProductImagesRealtime(businessId: String): Flow<List<String>> = flow {
        // Emits a single listing and completes; later storage changes are not pushed to
        // collectors.
        emit(refreshImagesForBusiness(businessId))
    }

    override suspend fun createProduct(item: ProductDto, businessId: String, imageByte: ByteArray, userId: String): NetworkResult<ProductDto> {
        return safeApiCall(tokenInterceptor) {
            // An empty byte array means no new image, so the item's current image value is kept;
            // otherwise the upload runs first and a failed upload stops the insert.
            val product = if (imageByte.isNotEmpty()) {
                item.copy(image = uploadImage(item.id, businessId, imageByte))
            } else {
                item
            }
            // `select()` makes the insert return the stored row, which is decoded as the result.
            supabase.from(table)
                .insert(product) { select() }
                .decodeSingle<ProductDto>()
        }
    }


    override suspend fun getProductById(businessId: String, productId: String): NetworkResult<ProductDto> =
        safeApiCall(tokenInterceptor) {
            // Filtering on business id as well means a product of another business is treated as
            // not found, and an empty result throws inside safeApiCall.
            supabase.from(table)
                .select {
                    filter {
                        eq(ProductDto::id.name, productId)
                        eq("business_id", businessId)
                    }
                }
                .decodeList<ProductDto>()
                .firstOrNull()
                ?: throw Exception("Product not found")
        }

    override suspend fun getBusinessProducts(
        businessId: String,
        since: Instant?,
    ): NetworkResult<Flow<List<ProductDto>>> = safeApiCall(tokenInterceptor) {
        // Pages of 1000 rows ordered by id, so consecutive ranges neither skip nor repeat rows;
        // range is inclusive, so offset 0 asks for rows 0 to 999, then 1000 to 1999.
        val pageSize = 1000
        val all = mutableListOf<ProductDto>()
        var offset = 0L
        while (true) {
            val page: List<ProductDto> = supabase.from(table)
                .select {
                    filter {
                        eq("business_id", businessId)
                        // With since set, only rows whose server_updated_at is strictly after that
                        // instant are loaded; null loads every product of the business.
                        if (since != null) gt("server_updated_at", since.toString())
                    }
                    order("id", Order.ASCENDING)
                    range(offset, offset + pageSize.toLong() - 1L)
                }
                .decodeList<ProductDto>()
            all += page
            // A short page ends the loop: 2350 rows come back as pages of 1000, 1000 and 350,
            // while exactly 2000 rows need a third request that returns an empty page.
            if (page.size < pageSize) break
            offset += pageSize.toLong()
        }
        // The full accumulated list is emitted once as the single flow value.
        flowOf(all)
    }

    override suspend fun fetchExistingProductIds(businessId: String, productIds: Collection<String>): NetworkResult<Set<String>> =
        safeApiCall(tokenInterceptor) {
            supabase.selectExistingIds(table, businessId, productIds)
        }

    override suspend fun updateProduct(item: ProductDto, imageByte: ByteArray, userId: String): NetworkResult<ProductDto> =
        safeApiCall(tokenInterceptor) {
            // Same image rule as createProduct, but the upload path uses the item's own
            // businessId.
            val product = if (imageByte.isNotEmpty()) {
                item.copy(image = uploadImage(item.id, item.businessId, imageByte))
            } else {
                item
            }
            supabase.from(table)
                .update(product) {
                    select()
                    filter {
                        eq("id", item.id)
                        eq("business_id", item.businessId)
                    }
                }
                .decodeSingle<ProductDto>()
        }

    /**
     * The stored row is read before the write so the previous quantity is the server's value. The
     * update and the log insert are separate requests, so a failing log insert leaves the product
     * already updated while the call reports failure.
     */
    override suspend fun updateTracker(
        item: ProductDto,
        userId: String,
        updateType: UpdateTypeDto,
    ): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            // Fetch the old item to calculate the delta (quantity change)
            val existingItem = when (val existingItemResult = getProductById(item.businessId, item.id)) {
                is NetworkResult.Success -> existingItemResult.data
                is NetworkResult.Error -> throw Exception(existingItemResult.message)
            }

            // New minus stored stock: raising 12 to 15 records +3, lowering 12 to 10 records -2.
            val quantityChange = item.currentStock - existingItem.currentStock

            // Update the item
            supabase.from(table).update(item) {
                filter {
                    eq("id", item.id)
                    eq("business_id", item.businessId) // filter by business to prevent accidental updates
                }
            }

            // Create an update record
            val productUpdate = ProductUpdateDto(
                id = Uuid.random().toString(),
                businessId = item.businessId,
                productId = item.id,
                name = item.name,
                quantityChange = quantityChange,
                previousQuantity = existingItem.currentStock,
                newQuantity = item.currentStock,
                updateType = updateType,
                userId = userId,
                updatedBy = userId,
                updatedAt = item.updatedAt.toString(),
                createdAt = item.updatedAt.toString()
            )

            // Sent only after the product update returns; a fresh random UUID per call means each
            // call adds its own record, with item.updatedAt used for both timestamps.
            supabase.from("product_updates").insert(productUpdate)
            // The only value produced is true; any failure surfaces as an exception caught by
            // safeApiCall.
            true
        }

    override fun observeProduct(id: String, businessId: String): Flow<ProductDto?> = flow {
        // Any exception except cancellation becomes a null emission, so collectors see a failed
        // query and a missing product the same way; rethrowing CancellationException keeps
        // coroutine cancellation working.
        val result = try {
            supabase.from(table)
                .select { filter {
                        eq(ProductDto::id.name, id)
                        eq("business_id", businessId)
                        }
                }
                .decodeList<ProductDto>()
                .firstOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Emits once and completes, without watching later changes.
        emit(result)
    }

    override suspend fun requestStockAdjustment(request: StockAdjustmentRequestDto): NetworkResult<StockAdjustmentRequestDto> =
        safeApiCall(tokenInterceptor) {
            // The adjustment is created by a database function whose parameters use the `p_`
            // names; its result is decoded as a list and the first row taken, so an empty result
            // throws inside safeApiCall.
            supabase.postgrest.rpc(
                function = "request_stock_adjustment",
                parameters = buildJsonObject {
                    put("p_business_id", request.businessId)
                    put("p_item_id", request.itemId)
                    put("p_item_name", request.itemName)
                    // The enum is sent as its constant name string.
                    put("p_item_type", request.itemType.name)
                    put("p_requested_by", request.requestedBy)
                    put("p_previous_quantity", request.previousQuantity)
                    put("p_requested_quantity", request.requestedQuantity)
                    put("p_reason", request.reason)
                }
            ).decodeList<StockAdjustmentRequestDto>().first()
        }

    override suspend fun approveStockAdjustment(requestId: String, approverId: String, decisionNote: String?): NetworkResult<StockAdjustmentRequestDto> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                function = "approve_stock_adjustment",
                parameters = buildJsonObject {
                    put("p_request_id", requestId)
                    put("p_approver_id", approverId)
                    // A null note is sent as an empty string, so the function always receives a
                    // text value.
                    put("p_decision_note", decisionNote ?: "")
                }
            ).decodeList<StockAdjustmentRequestDto>().first()
        }



    override suspend fun rejectStockAdjustment(requestId: String, approverId: String, decisionNote: String?): NetworkResult<StockAdjustmentRequestDto> =
        safeApiCall(tokenInterceptor) {
            // Same parameters and null-note handling as approval; only the database function
            // differs.
            supabase.postgrest.rpc(
                function = "reject_stock_adjustment",
                parameters = buildJsonObject {
                    put("p_request_id", requestId)
                    put("p_approver_id", approverId)
                    put("p_decision_note", decisionNote ?: "")
                }
            ).decodeList<StockAdjustmentRequestDto>().first()
        }

    override suspend fun revertStockAdjustment(
        requestId: String,
        approverId: String,
        decisionNote: String?
    ): NetworkResult<StockAdjustmentRequestDto> =
        safeApiCall(tokenInterceptor) {
            // Same parameters and null-note handling as approval and rejection.
            supabase.postgrest.rpc(
                function = "revert_stock_adjustment",
                parameters = buildJsonObject {
                    put("p_request_id", requestId)
                    put("p_approver_id", approverId)
                    put("p_decision_note", decisionNote ?: "")
                }
            ).decodeList<StockAdjustmentRequestDto>().first()
        }

    override suspend fun fetchStockAdjustmentRequests(businessId: String): NetworkResult<Flow<List<StockAdjustmentRequestDto>>> =
        safeApiCall(tokenInterceptor) {
            // The snapshot is loaded when this method runs, so the flow replays a fixed list.
            flowOf(fetchStockAdjustmentRequestsSnapshot(businessId))
        }

    /** Loads all stock adjustment requests of the business, sorted in descending order. */
    private suspend fun fetchStockAdjustmentRequestsSnapshot(businessId: String): List<StockAdjustmentRequestDto> =
        supabase.from("stock_adjustment_requests")
            .select {
                filter {
                    eq("business_id", businessId)
                }
            }
            .decodeList<StockAdjustmentRequestDto>()
            .sortedByDescending { it.createdAt }
}
