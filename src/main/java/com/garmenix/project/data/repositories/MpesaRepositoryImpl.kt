/*
 * Fulfils the M-Pesa repository contract by passing every call straight to the injected API client
 * and returning that client's Result as is. No state is kept here, and no call order is required.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.domain.models.PaymentRequest
import com.garmenix.project.domain.models.PaymentResult
import com.garmenix.project.domain.models.TransactionStatus
import com.garmenix.project.domain.models.TransactionStatusRequest
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.sources.remote.clients.supabase.api.services.MpesaApiClient

class MpesaRepositoryImpl(
    private val mpesaApiClient: MpesaApiClient
) : MpesaRepository {

    /**
     * The payment request is not checked or changed before it reaches the client.
     */
    override suspend fun initiateStkPush(paymentRequest: PaymentRequest): Result<PaymentResult> =
        mpesaApiClient.initiateStkPush(paymentRequest)

    /**
     * Status lookups go to the client's queryStkStatus method.
     */
    override suspend fun queryTransactionStatus(request: TransactionStatusRequest): Result<TransactionStatus> =
        mpesaApiClient.queryStkStatus(request)

    /**
     * All four strings are all passed by position in the order received, so reordering parameters
     * on either side would silently swap credentials.
     */
    override suspend fun saveCredentials(
        businessId: String,
        passkey: String,
        consumerKey: String,
        consumerSecret: String
    ): Result<Unit> =
        mpesaApiClient.saveMpesaCredentials(businessId, passkey, consumerKey, consumerSecret)

    override suspend fun requestGoLive(businessId: String): Result<Unit> =
        mpesaApiClient.requestMpesaGoLive(businessId)
}
