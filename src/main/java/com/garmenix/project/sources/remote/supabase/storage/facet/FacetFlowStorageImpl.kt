/*
 * Reads and writes facet flows and their categories in one Supabase Postgrest table, where a flow
 * is a row with is_flow_root true and its categories are rows linked by flow_id and
 * parent_category_id. Every query is scoped by business_id. Each suspend operation runs its body
 * inside safeApiCall with the token interceptor and returns a NetworkResult. Flows are mapped with
 * toRootCategoryDto on the way in and toFlowDto on the way out. The observe methods run one select
 * per collection, emit a single value and complete, turning any exception into null.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.data.mapper.toFlowDto
import com.garmenix.project.data.mapper.toRootCategoryDto
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto
import com.garmenix.project.sources.remote.supabase.models.FacetFlowDto
import com.garmenix.project.sources.remote.supabase.models.FacetTypeDto
import com.garmenix.project.sources.remote.supabase.sync.RowIdDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

private const val tag = "FacetFlowStorageImpl"

class FacetFlowStorageImpl(
    internal val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : FacetFlowStorage {

    /**
     * Read by UpdateCategoryLambda and UpdateFlowLambda in this package, so all writers target the
     * same table.
     */
    internal val categoryTable = "facet_flow_categories"

    override suspend fun createFlow(flow: FacetFlowDto, businessId: String): NetworkResult<FacetFlowDto> = safeApiCall(tokenInterceptor) {
        // NonCancellable lets the insert finish even if the calling coroutine is cancelled while
        // the request is in flight.
        withContext(NonCancellable) {
            val flowCategoryDto = flow.toRootCategoryDto()
            supabase.from(categoryTable).insert(flowCategoryDto)

            // Returns the input flow unchanged; nothing is read back, so server-assigned values
            // are not reflected.
            flow
        }
    }

    /**
     * Matches on primary id together with is_flow_root, so an id belonging to a non-root category
     * finds nothing.
     */
    internal suspend fun getFlow(flowId: String, businessId: String): NetworkResult<FacetFlowDto> = safeApiCall(tokenInterceptor) {
        val result = supabase.from(categoryTable)
            .select {
                filter {
                    eq("id", flowId)
                    eq("business_id", businessId)
                    eq("is_flow_root", true)
                }
            }
        
        // Zero matching rows throws inside safeApiCall; if several rows match, the first decoded
        // one is used.
        result.decodeList<FacetFlowCategoryDto>()
            .firstOrNull()
            ?.toFlowDto()
            ?: throw Exception("Flow not found")
    }

    override suspend fun updateFlow(flow: FacetFlowDto, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // A null flowId throws before any request is sent.
        val flowId = flow.flowId
            ?: throw IllegalArgumentException("flowId cannot be null for an update operation.")

        // Unlike getFlow, this filter does not include is_flow_root, so whichever row has this id
        // and business is overwritten with the root form of the flow.
        supabase.from(categoryTable).update(flow.toRootCategoryDto()) {
            filter {
                eq("id", flowId)
                eq("business_id", businessId)
            }
        }

        // True is returned once the request completes; the count of changed rows is not checked,
        // so an id with no row still yields true.
        true
    }

    override suspend fun deleteFlow(flowId: String, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // Matches on flow_id rather than id, removing every row of the business tagged with this
        // flow.
        supabase.from(categoryTable).delete {
            filter {
                eq("flow_id", flowId)
                eq("business_id", businessId)
            }
        }
        true
    }

    override suspend fun fetchFlows(businessId: String, facetType: FacetTypeDto?): NetworkResult<List<FacetFlowDto>> = safeApiCall(tokenInterceptor) {
        val result = supabase.from(categoryTable)
            .select {
                filter {
                    eq("business_id", businessId)
                    eq("is_flow_root", true)
                    // A null facetType drops this condition and returns roots of every type;
                    // otherwise the enum name is compared with facet_type.
                    facetType?.let { eq("facet_type", it.name) }
                }
            }
        
        result.decodeList<FacetFlowCategoryDto>().map { it.toFlowDto() }
    }

    override fun observeFlow(flowId: String, businessId: String): Flow<FacetFlowDto?> = flow {
        val flow = try {
            val result = supabase.from(categoryTable)
                .select {
                    filter {
                        eq("id", flowId)
                        eq("business_id", businessId)
                        eq("is_flow_root", true)
                    }
                }
            // An absent row emits null just like a failure, so collectors cannot tell the two
            // apart.
            result.decodeList<FacetFlowCategoryDto>().firstOrNull()?.toFlowDto()
        } catch (e: Exception) {
            // Failures are reported as a missing flow
            null
        }
        emit(flow)
    }

    override suspend fun createCategory(category: FacetFlowCategoryDto, businessId: String): NetworkResult<FacetFlowCategoryDto> = safeApiCall(tokenInterceptor) {
        // Inserts the category as given and returns the argument, not the stored row.
        supabase.from(categoryTable).insert(category)
        category
    }

    internal suspend fun getCategory(categoryId: String, flowId: String, businessId: String): NetworkResult<FacetFlowCategoryDto> = safeApiCall(tokenInterceptor) {
        val result = supabase.from(categoryTable)
            .select {
                filter {
                    eq("id", categoryId)
                    eq("flow_id", flowId)
                    eq("business_id", businessId)
                }
            }
        
        result.decodeList<FacetFlowCategoryDto>()
            .firstOrNull()
            ?: throw Exception("Category not found")
    }

    override suspend fun updateCategory(category: FacetFlowCategoryDto, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        supabase.from(categoryTable).update(category) {
            filter {
                // A null id throws at the !! before any request is sent.
                eq("id", category.id!!)
                eq("business_id", businessId)
            }
        }
        true
    }

    override suspend fun deleteCategory(categoryId: String, flowId: String, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // Refuse to delete a category that still has children on the server
        val children = supabase.from(categoryTable)
            .select(Columns.list("id")) {
                filter {
                    eq("parent_category_id", categoryId)
                    eq("business_id", businessId)
                }
            }
            .decodeList<RowIdDto>()
        // If any child row exists, check throws IllegalStateException and the delete below is
        // never sent; for example, two children produce the message "Category X still has 2
        // subcategories remotely".
        check(children.isEmpty()) {
            "Category $categoryId still has ${children.size} subcategories remotely"
        }
        // Removes only this row, matched by id and business; flowId is not part of this filter.
        supabase.from(categoryTable).delete {
            filter { eq("id", categoryId); eq("business_id", businessId) }
        }
        true
    }

    override suspend fun fetchCategories(flowId: String, businessId: String): NetworkResult<List<FacetFlowCategoryDto>> = safeApiCall(tokenInterceptor) {
        val result = supabase.from(categoryTable)
            .select {
                filter {
                    eq("flow_id", flowId)
                    eq("business_id", businessId)
                }
                // Level first, then order_index within a level, so every level-0 row comes before
                // any level-1 row.
                order("level", Order.ASCENDING)
                order("order_index", Order.ASCENDING)
            }
        
        result.decodeList<FacetFlowCategoryDto>()
    }

    override suspend fun fetchBusinessCategories(businessId: String): NetworkResult<List<FacetFlowCategoryDto>> = safeApiCall(tokenInterceptor) {
        // With sinceTimestamp null, the server_updated_at filter below is skipped and every row of
        // the business is fetched.
        val sinceTimestamp: Instant? = null
        val syncColumn = "id"
        val CHUNK_PAGE_SIZE = 1000L
        
        val allItems = mutableListOf<FacetFlowCategoryDto>()
        var offset = 0L
        // Fetches pages until one is short; with 2500 rows the ranges are 0–999, 1000–1999 and
        // 2000–2999, and the last returns 500 rows and stops the loop. With exactly 2000 rows, a
        // third request returns 0 rows and ends it.
        while (true) {
            val result = supabase.from(categoryTable)
                .select {
                    filter {
                        eq("business_id", businessId)
                        sinceTimestamp?.let {
                            gt("server_updated_at", it.toString())
                        }
                    }
                    // A fixed order on id gives each range request the same row sequence to slice.
                    order(syncColumn, Order.ASCENDING)
                    // Postgrest ranges are inclusive at both ends, hence the minus one: offset
                    // 1000 asks for rows 1000 to 1999.
                    range(offset, offset + CHUNK_PAGE_SIZE - 1)
                }
            val batch = result.decodeList<FacetFlowCategoryDto>()
            allItems += batch
            if (batch.size < CHUNK_PAGE_SIZE) break
            offset += CHUNK_PAGE_SIZE
        }
        // Re-sorted locally by level, then orderIndex, because the pages came back in id order.
        allItems.sortedWith(compareBy({ it.level }, { it.orderIndex }))
    }

    override suspend fun fetchCategoriesByParent(parentCategoryId: String?, flowId: String, businessId: String): NetworkResult<List<FacetFlowCategoryDto>> = safeApiCall(tokenInterceptor) {
        val result = supabase.from(categoryTable)
            .select {
                filter {
                    // A non-null parent selects its direct children; null selects rows with no
                    // parent, the top level of the flow.
                    if (parentCategoryId != null) {
                        eq("parent_category_id", parentCategoryId)
                    } else {
                        // The null case uses an exact null match instead of eq.
                        exact("parent_category_id", null)
                    }
                    eq("flow_id", flowId)
                    eq("business_id", businessId)
                }
                // Only order_index is sorted, since all siblings share one parent.
                order("order_index", Order.ASCENDING)
            }
        
        result.decodeList<FacetFlowCategoryDto>()
    }

    override fun observeCategory(categoryId: String, flowId: String, businessId: String): Flow<FacetFlowCategoryDto?> = flow {
        val category = try {
            val result = supabase.from(categoryTable)
                .select {
                    filter {
                        eq("id", categoryId)
                        eq("flow_id", flowId)
                        eq("business_id", businessId)
                    }
                }
            // Returns the first matching row, or null if none matches.
            result.decodeList<FacetFlowCategoryDto>().firstOrNull()
        } catch (e: Exception) {
            // Failures are reported as a missing category
            null
        }
        emit(category)
    }
}
