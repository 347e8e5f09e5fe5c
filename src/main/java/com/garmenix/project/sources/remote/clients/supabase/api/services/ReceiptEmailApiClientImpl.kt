/*
 * Sends an order receipt email by POSTing it to a Supabase Edge Function through a private Ktor
 * client. The request carries the anon key and, when a user is signed in, their session token. The
 * JSON reply becomes a Result holding either a message or an error.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.ReceiptDomain
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Supabase Edge Function client for invoice emails.
 */
class ReceiptEmailApiClientImpl(
    private val supabaseUrl: String,
    private val supabaseAnonKey: String,
    private val supabaseClient: SupabaseClient
) : ReceiptEmailApiClient {

    /**
     * This client is separate from the Supabase client. Its JSON setup accepts unknown or loosely
     * formatted fields in replies and writes default-valued fields into the request body.
     */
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

    override suspend fun sendReceipt(
        businessId: String,
        recipientEmail: String,
        orderId: String,
        receipt: ReceiptDomain
    ): Result<String> {
        return try {
            val response = client.post("$supabaseUrl/functions/v1/email_receipt") {
                header("apikey", supabaseAnonKey)
                // With no current session, the Authorization header is left out and the call is
                // sent with only the anon key.
                supabaseClient.auth.currentSessionOrNull()?.accessToken?.let { token ->
                    header("Authorization", "Bearer $token")
                }
                contentType(ContentType.Application.Json)
                setBody(
                    EmailReceiptRequest(
                        businessId = businessId,
                        recipientEmail = recipientEmail,
                        orderId = orderId,
                        receipt = receipt
                    )
                )
            }

            // The body is parsed before the status is checked, so a reply that does not parse as
            // EmailReceiptResponse throws and lands in the catch.
            val payload = response.body<EmailReceiptResponse>()

            if (response.status.value in 200..299) {
                Result.success(payload.message.ifBlank { "Invoice email sent." })
            } else {
                // Uses the reply's error field, falling back to its message when error is null.
                Result.failure(IllegalStateException(payload.error ?: payload.message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
