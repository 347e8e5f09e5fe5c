/*
 * Writes a payment's status under a lock keyed by payment id, skipping the write only when the row
 * exists, the status names a PaymentStatus, and PaymentPersistRule rejects the change; failures
 * become DataResult.Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.data.repositories.local.PaymentPersistRule
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.withContext

import kotlin.time.Instant

/**
 * Actualiza el estado local de un pago. Si el pago existe y el estado es conocido,
 * solo se escribe cuando la regla de persistencia lo permite.
 */
internal suspend fun PaymentLocalRepositoryImpl.updatePaymentStatusWrite(
    paymentId: String,
    status: String,
    updatedAt: String,
): DataResult<Boolean> = withContext(ioDispatcher) {
    try {
        LocalDbWriteGate.withLock("PaymentLocalRepositoryImpl.updatePaymentStatus", paymentId) {
            val existing = database.dbQuery.getPaymentById(paymentId).executeAsOneOrNull()?.toDomain()
            // A status that is not a PaymentStatus constant name becomes null here, which makes
            // the condition true and lets the raw string be written.
            val incomingStatus = runCatching { PaymentStatus.valueOf(status) }.getOrNull()
            // Short-circuiting means shouldPersist only runs with a found row and parsed status;
            // an unparseable updatedAt throws and is caught below.
            if (existing == null || incomingStatus == null || PaymentPersistRule.shouldPersist(
                    existing = existing,
                    incoming = existing.copy(
                        status = incomingStatus,
                        updatedAt = Instant.parse(updatedAt),
                    ),
                )
            ) {
                database.dbQuery.updatePaymentStatus(status, updatedAt, paymentId)
            }
        }
        // Returned whether or not the write happened.
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
