package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.PaymentRequest
import com.garmenix.project.domain.models.PaymentResult
import com.garmenix.project.domain.models.TransactionStatus
import com.garmenix.project.domain.models.TransactionStatusRequest

/**
 * Repository interface for M-Pesa payment operations.
 */
interface MpesaRepository {
    /**
     * Initiates an STK Push payment request to the customer's phone.
     */
    suspend fun initiateStkPush(paymentRequest: PaymentRequest): Result<PaymentResult>

    /**
     * Queries the status of an existing M-Pesa transaction.
     */
    suspend fun queryTransactionStatus(request: TransactionStatusRequest): Result<TransactionStatus>

    /**
     * Persists a business's M-Pesa API credentials.
     */
    suspend fun saveCredentials(
        businessId: String,
        passkey: String,
        consumerKey: String,
        consumerSecret: String,
    ): Result<Unit>

    /**
     * Requests M-Pesa Go-Live for the business.
     */
    suspend fun requestGoLive(businessId: String): Result<Unit>
}
