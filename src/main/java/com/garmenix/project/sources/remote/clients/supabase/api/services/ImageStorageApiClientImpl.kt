/*
 * Sends image upload, delete and list requests to one Supabase edge function over HTTP and turns
 * each reply into a Kotlin Result. Every method posts to the same endpoint, adds the auth headers,
 * and names the action in an x-r2-operation header. The target is passed as further headers. Each
 * call decodes the reply as R2ImageStorageResponse and counts as a success only when both the HTTP
 * status and the body's success flag agree. Any thrown error, including a failed check, is caught
 * by runCatching, logged, and returned as a failed Result.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.Logger
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class ImageStorageApiClientImpl(
    private val supabaseUrl: String,
    private val supabaseAnonKey: String,
    private val supabaseClient: SupabaseClient,
    private val functionName: String = "r2_image_storage"
) : ImageStorageApiClient {
    /**
     * One client per instance, shared by all three operations; ignoreUnknownKeys lets the function
     * add reply fields without breaking decoding.
     */
    private val client = HttpClient {
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            socketTimeoutMillis = 60_000
        }
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                }
            )
        }
    }

    /**
     * Returns the stored image's public URL. A 200 reply whose body has success=false still fails,
     * using the body's message.
     */
    override suspend fun uploadImage(
        businessId: String,
        bucket: String,
        objectPath: String,
        imageBytes: ByteArray,
        contentType: String
    ): Result<String> = runCatching {
        // The bytes go through prepareImageForUpload on Dispatchers.Default, so the uploaded size
        // can differ from imageBytes; the log below records both sizes.
        val uploadBytes = withContext(Dispatchers.Default) {
            prepareImageForUpload(imageBytes)
        }
        Logger.log(
            "upload payload [bucket=$bucket, path=$objectPath, originalBytes=${imageBytes.size}, uploadBytes=${uploadBytes.size}]",
            "ProductImage"
        )
        // The upload target and its real MIME type travel as headers because the body itself is
        // only raw bytes.
        val response = client.post("$supabaseUrl/functions/v1/$functionName") {
            applyAuthHeaders()
            header("x-r2-operation", "upload")
            header("x-r2-business-id", businessId)
            header("x-r2-bucket", bucket)
            header("x-r2-object-path", objectPath)
            header("x-r2-content-type", contentType)
            contentType(ContentType.Application.OctetStream)
            setBody(uploadBytes)
        }
        val body = response.body<R2ImageStorageResponse>()
        Logger.log(
            "r2_image_storage upload response [bucket=$bucket, path=$objectPath, status=${response.status.value}, success=${body.success}, error=${body.error ?: body.message}, hasSession=${supabaseClient.auth.currentSessionOrNull() != null}]",
            "ProductImage"
        )
        // A blank or missing publicUrl is treated as a failure even when the function reports
        // success.
        if (response.status.isSuccess() && body.success) {
            body.publicUrl?.takeIf { it.isNotBlank() }
                ?: error("Image upload response missing publicUrl")
        } else {
            // The error text prefers message, then error, then the fixed fallback.
            error(body.message ?: body.error ?: "Image upload failed")
        }
    }.onFailure { throwable ->
        Logger.logError("uploadImage failed: ${throwable.message}", throwable)
    }

    /**
     * Sends no body; the bucket and object path headers alone name the object to remove.
     */
    override suspend fun deleteImage(
        businessId: String,
        bucket: String,
        objectPath: String
    ): Result<Unit> = runCatching {
        val response = client.post("$supabaseUrl/functions/v1/$functionName") {
            applyAuthHeaders()
            header("x-r2-operation", "delete")
            header("x-r2-business-id", businessId)
            header("x-r2-bucket", bucket)
            header("x-r2-object-path", objectPath)
        }
        val body = response.body<R2ImageStorageResponse>()
        if (response.status.isSuccess() && body.success) {
            Unit
        } else {
            error(body.message ?: body.error ?: "Image delete failed")
        }
    }.onFailure { throwable ->
        Logger.logError("deleteImage failed: ${throwable.message}", throwable)
    }

    /**
     * Matches objects by prefix and drops blank entries, so ["a", "", " "] comes back as ["a"].
     */
    override suspend fun listImages(businessId: String, bucket: String, prefix: String): Result<List<String>> = runCatching {
        val response = client.post("$supabaseUrl/functions/v1/$functionName") {
            applyAuthHeaders()
            header("x-r2-operation", "list")
            header("x-r2-business-id", businessId)
            header("x-r2-bucket", bucket)
            header("x-r2-prefix", prefix)
        }
        val body = response.body<R2ImageStorageResponse>()
        if (response.status.isSuccess() && body.success) {
            body.urls.filter { it.isNotBlank() }
        } else {
            error(body.message ?: body.error ?: "Image list failed")
        }
    }.onFailure { throwable ->
        Logger.logError("listImages failed: ${throwable.message}", throwable)
    }

    // Adds the anon key and, when signed in, the user's bearer token.
    private fun HttpRequestBuilder.applyAuthHeaders() {
        header("apikey", supabaseAnonKey)
        // Without a signed-in session, only the anon key is sent.
        supabaseClient.auth.currentSessionOrNull()?.accessToken?.let { token ->
            header(HttpHeaders.Authorization, "Bearer $token")
        }
    }
}
