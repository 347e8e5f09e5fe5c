/*
 * Implements the batch contract against the product_batches table through the Supabase Postgrest
 * client. Each method maps between ProductBatchDomain and ProductBatchDto, runs its query inside
 * safeApiCall with the token interceptor, and returns that call's NetworkResult. The three writes
 * run on Dispatchers.Default, while the two reads stay on the caller's dispatcher. The
 * business-wide read pages through the table in fixed-size slices and gathers them into one list.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductBatchDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.result.PostgrestResult
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Rows requested per page, and also the size below which a page is taken as the last one.
 */
private const val BATCH_PAGE_SIZE = 1000L

class ProductBatchNetworkDataSourceImpl(internal val supabase: SupabaseClient,
                                        private val tokenInterceptor: SupabaseTokenInterceptor
) :ProductBatchNetworkDataSource{
    override suspend fun createProductBatch(batch: ProductBatchDomain): NetworkResult<PostgrestResult> {
        return safeApiCall(tokenInterceptor) {
            // Built field by field instead of through toDto, with the domain's updateAt feeding
            // the DTO's updatedAt.
            val batchDto = ProductBatchDto(
                batchId = batch.batchId,
                businessId = batch.businessId,
                productId = batch.productId,
                batchNumber = batch.batchNumber,
                originalQuantity = batch.originalQuantity,
                remainingQuantity = batch.remainingQuantity,
                unitCost = batch.unitCost,
                totalCost = batch.totalCost,
                createdAt = batch.createdAt,
                updatedAt = batch.updateAt
            )
            withContext(Dispatchers.Default) {
                // The insert's PostgrestResult is what the caller receives inside the
                // NetworkResult.
                supabase.from("product_batches").insert(batchDto)
            }
        }

    }

    override suspend fun updateProductBatch(batch: ProductBatchDomain): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default){
                val batchDto = batch.toDto()
                // Matching on batch, business and product id together means a row changes only
                // when all three agree.
                supabase.from("product_batches").update(batchDto){
                    filter{
                        eq("batch_id", batch.batchId)
                        eq("business_id", batch.businessId)
                        eq("product_id", batch.productId)
                    }
                }
                // Reports true whenever the update call completes, regardless of how many rows
                // matched the filter.
                true
            }
        }

    }

    override suspend fun upsertProductBatch(batch: ProductBatchDomain): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default){
                val batchDto = batch.toDto()
                supabase.from("product_batches").upsert(batchDto){
                    // A row with the same batch_id is overwritten instead of a second row being
                    // inserted.
                    this.onConflict = "batch_id"
                }
                true
            }
        }
    }

    override suspend fun fetchProductBatches(
        businessId: String,
        productId: String
    ): NetworkResult<Flow<List<ProductBatchDomain>>>{
        return safeApiCall(tokenInterceptor) {
            val result = supabase.from("product_batches").select(Columns.ALL){
                filter {
                    eq("business_id", businessId)
                    eq("product_id", productId)
                }
            }
            // Mapped by position into the domain constructor, so the argument order must follow
            // its parameter order.
            val batches = result.decodeList<ProductBatchDto>().map { dto ->
                ProductBatchDomain(
                    dto.batchId,
                    dto.businessId,
                    dto.productId,
                    dto.batchNumber,
                    dto.originalQuantity,
                    dto.remainingQuantity,
                    dto.unitCost,
                    dto.totalCost,
                    dto.createdAt,
                    dto.updatedAt
                )
            }

            // The flow emits this one list and completes, so it does not follow later table
            // changes.
            flowOf(batches)
        }
    }

    override suspend fun fetchBusinessProductBatches(
        businessId: String,
        since: Instant?
    ): NetworkResult<List<ProductBatchDomain>> {
        return safeApiCall(tokenInterceptor) {
            val pageSize = BATCH_PAGE_SIZE
            // Example with 2500 matching rows: ranges 0-999 and 1000-1999 return full pages,
            // 2000-2999 returns 500, so the loop stops with 2500 rows. With exactly 1000 rows, a
            // second request returns zero rows and ends the loop.
            var offset = 0L
            val allDtos = mutableListOf<ProductBatchDto>()

            // Fetch page by page until a page comes back short
            while (true) {
                val result = supabase.from("product_batches")
                    .select(Columns.ALL) {
                        filter {
                            eq("business_id", businessId)
                            if (since != null) {
                                // The comparison is strictly greater, so rows whose
                                // server_updated_at equals since are left out. The since value is
                                // sent as its ISO-8601 string.
                                gt("server_updated_at", since.toString())
                            }
                        }
                        // A fixed sort key keeps page boundaries stable between requests, so
                        // offsets neither skip nor repeat rows.
                        order("batch_id", Order.ASCENDING)
                        // Range bounds are inclusive, hence the minus one: offset 1000 asks for
                        // rows 1000 to 1999.
                        range(offset, offset + pageSize - 1)
                    }

                val pageDtos = result.decodeList<ProductBatchDto>()
                allDtos.addAll(pageDtos)

                if (pageDtos.size < pageSize) break
                offset += pageSize
            }

            allDtos.map { it.toDomain() }
        }
    }

}
