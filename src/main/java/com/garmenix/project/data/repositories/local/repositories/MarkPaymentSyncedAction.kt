package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult

class MarkPaymentSyncedAction(
    private val repository: PaymentLocalRepositoryImpl,
    private val paymentId: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Marked synced under the write gate's lock for this paymentId.
            LocalDbWriteGate.withLock(
                "PaymentLocalRepositoryImpl.markPaymentSynced",
                paymentId
            ) {
                repository.database.dbQuery.markPaymentSynced(paymentId)
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            // Failures come back as an Error result, and a null message becomes the text "null".
            DataResult.Error(e.message.toString())
        }
    }
}
