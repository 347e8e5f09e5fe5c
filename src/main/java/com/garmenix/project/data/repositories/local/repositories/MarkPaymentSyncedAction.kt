/*
 * Marks a payment as synced in the local database by its id, running the update inside
 * LocalDbWriteGate.withLock with this operation's label. The result is Success(true) only when the
 * update returns without throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

class MarkPaymentSyncedAction(
    private val repository: PaymentLocalRepositoryImpl,
    private val paymentId: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            LocalDbWriteGate.withLock(
                "PaymentLocalRepositoryImpl.markPaymentSynced",
                paymentId
            ) {
                repository.database.dbQuery.markPaymentSynced(paymentId)
            }
            DataResult.Success(true)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than turned into an Error result, so the caller's
            // coroutine still stops.
            throw e
        } catch (e: Exception) {
            // Other failures come back as an Error result, and a null message becomes the text "null".
            DataResult.Error(e.message.toString())
        }
    }
}
