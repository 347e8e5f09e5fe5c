/*
 * Sends a business's contact-email verification request to a Supabase edge function over its own
 * Ktor client. The contact email is checked locally first. Then the business id is posted with the
 * anon key and, when a session exists, the user's bearer token. All outcomes, including thrown
 * exceptions, come back as a Result rather than propagating.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.supabase.BusinessDomain
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class BusinessEmailVerificationApiClientImpl(
    private val supabaseUrl: String,
    private val supabaseAnonKey: String,
    private val supabaseClient: SupabaseClient,
) : BusinessEmailVerificationApiClient {
    private val client = HttpClient {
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

    override suspend fun sendVerification(business: BusinessDomain): Result<Unit> {
        // Trimmed before the blank check, so a null email or one of only spaces fails without a
        // network call.
        val businessEmail = business.contactEmail?.trim().orEmpty()
        if (businessEmail.isBlank()) {
            return Result.failure(IllegalArgumentException("Business contact email is required"))
        }

        return try {
            val response = client.post("$supabaseUrl/functions/v1/business_email_verification") {
                header("apikey", supabaseAnonKey)
                // Without a current session the request carries only the anon key header.
                supabaseClient.auth.currentSessionOrNull()?.accessToken?.let { token ->
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
                contentType(ContentType.Application.Json)
                setBody(BusinessEmailVerificationRequest(business.businessId))
            }

            val payload = response.body<BusinessEmailVerificationResponse>()
            // Success needs both a 2xx status and success == true; for example, 200 with success
            // false fails, and so does 500 with success true.
            if (response.status.value in 200..299 && payload.success == true) {
                Result.success(Unit)
            } else {
                // Prefers the function's error text, falling back to its message field.
                Result.failure(IllegalStateException(payload.error ?: payload.message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/**
 * The request body carries only the business id; the email itself is not sent.
 */
@Serializable
private data class BusinessEmailVerificationRequest(
    val businessId: String,
)
