/*
 * Uses the same lookup-then-insert as insertPaymentIfNewer, but always stores the row as unsynced
 * by passing false to toLocal.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.PaymentPersistRule
import com.garmenix.project.domain.models.supabase.PaymentDomain

internal fun insertPaymentUnsyncedIfNewer(
    repository: PaymentLocalRepositoryImpl,
    payment: PaymentDomain,
) {
    // The stored row is mapped to the domain model so the rule compares like with like. An id that
    // is absent gives null.
    val existing = repository.database.dbQuery.getPaymentById(payment.paymentId).executeAsOneOrNull()?.toDomain()
    if (PaymentPersistRule.shouldPersist(existing, payment)) {
        repository.database.dbQuery.insertPayment(payment.toLocal(false))
    }
}
