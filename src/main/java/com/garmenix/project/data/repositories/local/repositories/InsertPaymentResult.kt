/*
 * Suspending entry point for saving a payment. It runs insertPaymentIfNewer under
 * LocalDbWriteGate.withLock, keyed by this operation's label and the payment id, and returns a
 * DataResult instead of throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.insertPaymentResult(
    repository: PaymentLocalRepositoryImpl,
    payment: PaymentDomain,
    isSynced: Boolean,
): DataResult<Boolean> {
    return try {
        LocalDbWriteGate.withLock(
            "PaymentLocalRepositoryImpl.insertPayment",
            payment.paymentId,
        ) {
            insertPaymentIfNewer(repository, payment, isSynced)
        }
        // True also comes back when PaymentPersistRule skipped the write, so success means only
        // that no exception was thrown.
        DataResult.Success(true)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally. Any other exception becomes an
        // Error with its message, or the text "null" if it has none.
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
