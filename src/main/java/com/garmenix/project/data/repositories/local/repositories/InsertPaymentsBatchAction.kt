/*
 * Inserts a batch of payments into the local database, checking each against the row already
 * stored under its id. The stored row is mapped to the domain model so PaymentPersistRule can
 * compare the two. Only accepted payments are inserted.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.PaymentPersistRule
import com.garmenix.project.domain.models.supabase.PaymentDomain

class InsertPaymentsBatchAction(
    private val repository: PaymentLocalRepositoryImpl,
    private val payments: List<PaymentDomain>,
    private val isSynced: Boolean
) {
    suspend operator fun invoke() {
        // All lookups and inserts for the batch run inside one database transaction.
        repository.database.dbQuery.transaction {
            payments.forEach { payment ->
                val existing = repository.database.dbQuery.getPaymentById(payment.paymentId)
                    .executeAsOneOrNull()
                    ?.toDomain()
                // Only write the payment when the persist rule accepts it over the stored row
                if (PaymentPersistRule.shouldPersist(existing, payment)) {
                    // Every payment written by this call gets the same isSynced flag.
                    repository.database.dbQuery.insertPayment(payment.toLocal(isSynced))
                }
            }
        }
    }
}
