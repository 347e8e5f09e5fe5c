/*
 * Reads and writes one receipt-branding row per business in a Supabase table, and uploads or
 * fetches logo image bytes. Every operation runs inside safeApiCall, which turns a thrown
 * exception into a failed NetworkResult. All calls except downloadLogo hand the token interceptor
 * to safeApiCall. The string returned by uploadLogo comes straight from the storage client.
 */
package com.garmenix.project.sources.remote.supabase.storage.receipt

import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.ReceiptBrandingDto

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.statement.readRawBytes
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Supabase-backed [ReceiptBrandingNetworkDataSource]. Upserts via PostgREST keyed by
 * `business_id`. The logo goes to the `product-images` bucket under a business-scoped
 * `…/branding/logo-{timestamp}` path — a fresh object per upload.
 */
class ReceiptBrandingNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
    private val imageStorageApiClient: ImageStorageApiClient,
) : ReceiptBrandingNetworkDataSource {

    /**
     * Separate Ktor client, used only by downloadLogo and independent of the Supabase client's
     * HTTP setup.
     */
    private val downloadClient = HttpClient()
    /**
     * Every DTO property is sent, including nulls, so an upsert writes null into a column instead
     * of leaving that key out.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    override suspend fun upsertBranding(branding: ReceiptBrandingDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            // The DTO is encoded with the Json above instead of being passed directly, so those
            // settings decide which keys are sent.
            val element = json.encodeToJsonElement(branding).jsonObject
            // A row that already exists for the same business_id is updated, so no duplicate row
            // is added.
            supabase.from(TABLE).upsert(listOf(element)) { onConflict = "business_id" }
        }

    override suspend fun fetchBranding(businessId: String): NetworkResult<ReceiptBrandingDto?> =
        safeApiCall(tokenInterceptor) {
            // If no row matches, the result is a success holding null, not an error.
            supabase.from(TABLE)
                .select {
                    filter { eq("business_id", businessId) }
                }
                .decodeList<ReceiptBrandingDto>()
                .firstOrNull()
        }

    override suspend fun fetchBrandingForBusinesses(
        businessIds: List<String>,
    ): NetworkResult<List<ReceiptBrandingDto>> = safeApiCall(tokenInterceptor) {
        // An empty list returns early, so no request is made with an empty IN filter.
        if (businessIds.isEmpty()) return@safeApiCall emptyList()
        supabase.from(TABLE)
            .select {
                // Businesses that have no row are left out, so the result can be shorter than the
                // input list.
                filter { isIn("business_id", businessIds) }
            }
            .decodeList<ReceiptBrandingDto>()
    }

    override suspend fun uploadLogo(
        businessId: String,
        bytes: ByteArray,
        contentType: String,
    ): NetworkResult<String> = safeApiCall(tokenInterceptor) {
        // Timestamp gives every upload a new path; the old object is left in place.
        val path = "$businessId/branding/logo-${OraClock.now().toEpochMilliseconds()}"
        // getOrThrow turns a failed upload into an exception for safeApiCall. For example,
        // business b1 at 1234 ms is stored at b1/branding/logo-1234.
        imageStorageApiClient.uploadImage(businessId, BUCKET, path, bytes, contentType).getOrThrow()
    }

    override suspend fun downloadLogo(url: String): NetworkResult<ByteArray> = safeApiCall {
        // Plain GET without the token interceptor.
        val response = downloadClient.request(url) { method = HttpMethod.Get }
        // A status outside 2xx, such as 404, becomes an error instead of having its body returned
        // as image bytes.
        if (!response.status.isSuccess()) {
            error("Logo download failed with ${response.status.value}")
        }
        response.readRawBytes()
    }

    private companion object {
        const val TABLE = "receipt_branding"
        const val BUCKET = "product-images"
    }
}
