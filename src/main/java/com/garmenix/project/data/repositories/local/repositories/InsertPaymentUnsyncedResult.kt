/*
 * Suspending entry point for saving a payment as unsynced. It runs insertPaymentUnsyncedIfNewer
 * under LocalDbWriteGate.withLock with its own label and the payment id, and returns the outcome
 * as a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.insertPaymentUnsyncedResult(
    repository: PaymentLocalRepositoryImpl,
    payment: PaymentDomain,
): DataResult<Boolean> {
    return try {
        LocalDbWriteGate.withLock(
            "PaymentLocalRepositoryImpl.insertPaymentUnsynced",
            payment.paymentId,
        ) {
            insertPaymentUnsyncedIfNewer(repository, payment)
        }
        // True is returned even when the persist rule skipped the insert.
        DataResult.Success(true)
    } catch (e: CancellationException) {
        // On the JVM this CancellationException and the kotlinx one are the same class, so
        // cancellation is rethrown just as in the other insert and delete wrappers.
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
