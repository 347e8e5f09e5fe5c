/*
 * Writes a payment locally only when PaymentPersistRule accepts it against the stored row with the
 * same id, and stores the caller's synced flag with it.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.PaymentPersistRule
import com.garmenix.project.domain.models.supabase.PaymentDomain

internal fun insertPaymentIfNewer(
    repository: PaymentLocalRepositoryImpl,
    payment: PaymentDomain,
    isSynced: Boolean,
) {
    // Null when no row has this id, and shouldPersist receives that null as the existing value.
    val existing = repository.database.dbQuery.getPaymentById(payment.paymentId).executeAsOneOrNull()?.toDomain()
    if (PaymentPersistRule.shouldPersist(existing, payment)) {
        repository.database.dbQuery.insertPayment(payment.toLocal(isSynced))
    }
}
