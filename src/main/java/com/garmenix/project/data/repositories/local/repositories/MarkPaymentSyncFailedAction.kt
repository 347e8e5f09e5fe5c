/*
 * Records in the local database that a payment's sync failed, storing the given error text against
 * its id. The update runs inside LocalDbWriteGate.withLock, labelled with the operation name and
 * the payment id. The result is Success(true) once the update returns without throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

class MarkPaymentSyncFailedAction(
    private val repository: PaymentLocalRepositoryImpl,
    private val paymentId: String,
    private val error: String
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            LocalDbWriteGate.withLock(
                "PaymentLocalRepositoryImpl.markPaymentSyncFailed",
                paymentId
            ) {
                repository.database.dbQuery.markPaymentSyncFailed(error, paymentId)
            }
            DataResult.Success(true)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops.
            throw e
        } catch (e: Exception) {
            // Other failures come back as an Error result instead of being thrown. A null message
            // becomes the text "null".
            DataResult.Error(e.message.toString())
        }
    }
}
