/*
 * Wraps the local payment delete in LocalDbWriteGate.withLock, labelled with this operation's name
 * and the payment id, and reports the outcome as a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.deletePaymentResult(
    repository: PaymentLocalRepositoryImpl,
    paymentId: String,
): DataResult<Boolean> {
    return try {
        LocalDbWriteGate.withLock("PaymentLocalRepositoryImpl.deletePayment", paymentId) {
            deletePaymentQuery(repository, paymentId)
        }
        // The delete's QueryResult is ignored, so true is returned even when no row had this id.
        DataResult.Success(true)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of turning into an Error.
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
