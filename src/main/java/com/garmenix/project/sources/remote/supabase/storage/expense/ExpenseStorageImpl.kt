/*
 * Persists expenses in the expenses table through Supabase PostgREST and uploads receipt images to
 * a storage bucket. create fills in the id and timestamps, uploads any image first, upserts the
 * row and then reads it back through get, so callers receive the stored row. Every row read and
 * write is filtered by business_id, and all but fetch also filter by id. Failures are raised as
 * exceptions inside safeApiCall with the token interceptor.
 */
package com.garmenix.project.sources.remote.supabase.storage.expense

import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ExpenseDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlin.uuid.Uuid

private const val RECEIPT_IMAGES_BUCKET = "expense-receipts"
private const val tag = "ExpenseStorageImpl"

class ExpenseStorageImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
    private val imageStorageApiClient: ImageStorageApiClient,
) : ExpenseStorage {

    private val table = "expenses"

    // ── Image Upload ─────────────────────────────────────────────────────────

    private suspend fun uploadReceiptImage(businessId: String, expenseId: String, imageBytes: ByteArray): String {
        // The object path is fixed per expense: business b1 and expense e1 give b1/e1.jpg, so a
        // new receipt for the same expense goes to the same path.
        val fileName = "$businessId/$expenseId.jpg"

        // getOrElse rethrows a failed upload, so create stops before writing the row.
        val publicUrl =
            imageStorageApiClient.uploadImage(
                businessId = businessId,
                bucket = RECEIPT_IMAGES_BUCKET,
                objectPath = fileName,
                imageBytes = imageBytes
            ).getOrElse { throw it }

        // Timestamp query parameter so clients don't serve a cached image after re-upload
        return "$publicUrl?t=${OraClock.now().toEpochMilliseconds()}"
    }


    // ── CRUD ────────────────────────────────────────────────────────────────────

    override suspend fun create(item: ExpenseDto, imageBytes: ByteArray?): NetworkResult<ExpenseDto> = safeApiCall(tokenInterceptor) {
        // A blank id means a new expense, and a random UUID is made here so the image path and the
        // row share the same id.
        val expenseId = item.id.ifBlank { Uuid.random().toString() }
        val now = OraClock.now()

        // With image bytes the newly uploaded URL wins; without them the item's existing image
        // value is kept.
        val imageUrl = imageBytes?.let { uploadReceiptImage(item.businessId, expenseId, imageBytes) }
            ?: item.image

        // createdAt is kept when already set, so saving an existing expense through create does
        // not reset it; updatedAt is always set to now.
        val updatedItem = item.copy(
            id = expenseId,
            createdAt = item.createdAt ?: now,
            updatedAt = now,
            image = imageUrl
        )

        supabase.from(table).upsert(updatedItem) {
            onConflict = "id"
        }

        // Reading back through get returns the row as stored. A failed read throws, so create
        // reports failure even though the upsert went through.
        when (val result = get(updatedItem.businessId, expenseId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> throw Exception(result.message)
        }
    }

    override suspend fun get(businessId: String, expenseId: String): NetworkResult<ExpenseDto> = safeApiCall(tokenInterceptor) {
        val response = supabase.from(table)
            .select(Columns.ALL) {
                filter {
                    eq("id", expenseId)
                    eq("business_id", businessId)
                }
            }

        // A missing row throws instead of returning null, so this implementation never yields a
        // null success.
        val dto = response.decodeList<ExpenseDto>().firstOrNull()
            ?: throw Exception("Expense not found")

        dto
    }

    override suspend fun fetch(businessId: String): NetworkResult<Flow<List<ExpenseDto>>> = safeApiCall(tokenInterceptor) {
        val response = supabase.from(table)
            .select(Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                }
            }

        val expenses = response.decodeList<ExpenseDto>()
        // The list is a one-time snapshot wrapped in flowOf; the flow does not update on later
        // changes.
        flowOf(expenses)
    }

    override suspend fun update(item: ExpenseDto): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        val now = OraClock.now()
        val updatedItem = item.copy(
            updatedAt = now
        )
        val result = supabase.from(table).update(updatedItem) {
            filter {
                eq("id", item.id)
                eq("business_id", item.businessId)
            }
            // select() asks for the updated rows back, which is how a filter matching nothing is
            // detected below.
            select()
        }
        val affected = result.decodeList<ExpenseDto>()
        if (affected.isEmpty()) {
            throw IllegalStateException(
                "Expense update matched no remote row for id=${item.id} businessId=${item.businessId}"
            )
        }
        true
    }

    override suspend fun delete(id: String, businessId: String): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        supabase.from(table).delete {
            filter {
                eq("id", id)
                eq("business_id", businessId)
            }
        }

        // Returns true once the request completes; the number of rows deleted is not read.
        true
    }

    /**
     * Emits a single snapshot and does not follow later changes. Null means either no matching row
     * or a failed query.
     */
    override fun observe(id: String, businessId: String): Flow<ExpenseDto?> = flow {
        val expense = try {
            supabase.from(table)
                .select(Columns.ALL) {
                    filter {
                        eq("id", id)
                        eq("business_id", businessId)
                    }
                }.decodeList<ExpenseDto>().firstOrNull()
        } catch (e: Exception) {
            null
        }
        emit(expense)
    }

}
