/*
 * Sends payment-related POST requests to Supabase Edge Functions through one shared Ktor client
 * that speaks JSON, and returns each outcome as a Result. Every call reads the current Supabase
 * auth session, sends the anon key in the apikey header and, when a session exists, adds a bearer
 * token. Starting a payment and checking its status both go to the same proxy function, told apart
 * by the action field. Saving credentials and asking to go live each have their own function.
 * Network, serialization and auth exceptions are caught and returned as failures, and each method
 * decides success in its own way.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.PaymentRequest
import com.garmenix.project.domain.models.PaymentResult
import com.garmenix.project.domain.models.TransactionStatus
import com.garmenix.project.domain.models.TransactionStatusRequest
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Supabase Edge Function client.
 */
class MpesaApiClientImpl(
    private val supabaseUrl: String,
    private val supabaseAnonKey: String,     // your anon key
    private val supabaseClient: SupabaseClient
) : MpesaApiClient {

    /**
     * The client is built once per instance and reused by all four calls. ignoreUnknownKeys lets
     * replies carry fields the response classes lack. encodeDefaults writes defaulted request
     * properties into the JSON instead of leaving them out.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true; prettyPrint = true })
        }
    }

    @SuppressWarnings("TooGenericException")
    override suspend fun initiateStkPush(request: PaymentRequest): Result<PaymentResult> {
        return try {
            // When nobody is signed in this is null, so only the apikey header goes out and the
            // function sees an anonymous caller.
            val currentSession = supabaseClient.auth.currentSessionOrNull()
            // The action "initiate" in the body tells the shared proxy function to start a push
            // rather than query one.
            val response = client.post("$supabaseUrl/functions/v1/mpesa_proxy") {
                header("apikey", supabaseAnonKey)
                currentSession?.accessToken?.let { accessToken ->
                    header("Authorization", "Bearer $accessToken")
                }
                contentType(ContentType.Application.Json)
                setBody(
                    MpesaProxyRequest(
                        action = "initiate",
                        businessId = request.businessId,
                        phoneNumber = request.phoneNumber,
                        amount = request.amount,
                        accountReference = request.accountReference,
                        description = request.description,
                        idempotencyKey = request.idempotencyKey
                    )
                )
            }
            // The body is decoded whatever the HTTP status is, so the result depends on what the
            // reply contains. A body that does not fit the response class throws here, and the
            // catch below turns that into a failure.
            val payload = response.body<MpesaProxyInitiateResponse>()
            // A missing responseCode becomes "1" and a missing message becomes a failure text, so
            // an incomplete reply reads as a failed request rather than a successful one.
            Result.success(
                PaymentResult(
                    checkoutRequestId = payload.checkoutRequestId,
                    merchantRequestId = payload.merchantRequestId,
                    responseCode = payload.responseCode ?: "1",
                    message = payload.message ?: "Payment request failed",
                    isSuccess = payload.isSuccess,
                    isPending = payload.isPending,
                    errorType = payload.errorType,
                    resultCode = payload.resultCode
                )
            )
        } catch (e: Exception) {
            // Callers get the exception inside the Result and never see it thrown.
            Result.failure(e)
        }
    }

    override suspend fun saveMpesaCredentials(
        businessId: String,
        passkey: String?,
        consumerKey: String?,
        consumerSecret: String?
    ): Result<Unit> {
        return try {
            val currentSession = supabaseClient.auth.currentSessionOrNull()
            // The optional keys are passed on as given. With encodeDefaults, any null among them
            // is still written to the JSON.
            val response = client.post("$supabaseUrl/functions/v1/save_mpesa_credentials") {
                header("apikey", supabaseAnonKey)
                currentSession?.accessToken?.let { accessToken ->
                    header("Authorization", "Bearer $accessToken")
                }
                contentType(ContentType.Application.Json)
                setBody(
                    SaveMpesaCredentialsRequest(
                        businessId = businessId,
                        passkey = passkey,
                        consumerKey = consumerKey,
                        consumerSecret = consumerSecret
                    )
                )
            }
            // Success means the request completed with a 2xx status. The reply's body is not read.
            if (response.status.isSuccess()) {
                Result.success(Unit)
            } else {
                // The server's error text is not passed back; only this fixed message reaches the
                // caller.
                Result.failure(Exception("Saving M-Pesa credentials failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike saving credentials, this call reads the reply body and judges success by its flag.
     */
    override suspend fun requestMpesaGoLive(businessId: String): Result<Unit> {
        return try {
            val currentSession = supabaseClient.auth.currentSessionOrNull()
            val response = client.post("$supabaseUrl/functions/v1/mpesa_go_live_request") {
                header("apikey", supabaseAnonKey)
                currentSession?.accessToken?.let { accessToken ->
                    header("Authorization", "Bearer $accessToken")
                }
                contentType(ContentType.Application.Json)
                setBody(RequestMpesaGoLiveRequest(businessId = businessId))
            }
            val payload = response.body<RequestMpesaGoLiveResponse>()
            // A 2xx reply whose success flag is false still becomes a failure.
            if (payload.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("M-Pesa activation request failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    @SuppressWarnings("TooGenericException")
    override suspend fun queryStkStatus(request: TransactionStatusRequest): Result<TransactionStatus> {
        return try {
            val currentSession = supabaseClient.auth.currentSessionOrNull()
            // This is the same endpoint as initiateStkPush. The action "query" and the checkout id
            // pick the status lookup instead.
            val response = client.post("$supabaseUrl/functions/v1/mpesa_proxy") {
                header("apikey", supabaseAnonKey)
                currentSession?.accessToken?.let { accessToken ->
                    header("Authorization", "Bearer $accessToken")
                }
                contentType(ContentType.Application.Json)
                setBody(
                    MpesaProxyRequest(
                        action = "query",
                        businessId = request.businessId,
                        checkoutRequestId = request.checkoutRequestId
                    )
                )
            }
            val payload = response.body<MpesaProxyQueryResponse>()
            // checkoutRequestId is taken from the caller's request, not the reply, so the status
            // stays tied to the id that was asked about. A missing resultCode becomes "1", meaning
            // not successful.
            Result.success(
                TransactionStatus(
                    checkoutRequestId = request.checkoutRequestId,
                    merchantRequestId = payload.merchantRequestId,
                    resultCode = payload.resultCode ?: "1",
                    resultDescription = payload.resultDescription,
                    isComplete = payload.isComplete,
                    isSuccess = payload.isSuccess,
                    isPending = payload.isPending
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
