/*
 * Declares suspend operations for M-Pesa STK push payments and per-business credential setup, each
 * returning a Result for success or failure.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.PaymentRequest
import com.garmenix.project.domain.models.PaymentResult
import com.garmenix.project.domain.models.TransactionStatus
import com.garmenix.project.domain.models.TransactionStatusRequest

interface MpesaApiClient {
    suspend fun initiateStkPush(request: PaymentRequest): Result<PaymentResult>
    suspend fun queryStkStatus(request: TransactionStatusRequest): Result<TransactionStatus>
    /**
     * All three credential values default to null, so a caller can pass any subset of them.
     */
    suspend fun saveMpesaCredentials(businessId: String, passkey: String? = null, consumerKey: String? = null, consumerSecret: String? = null): Result<Unit>
    suspend fun requestMpesaGoLive(businessId: String): Result<Unit>
}
