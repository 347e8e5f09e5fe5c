/*
 * Deletes a batch of payments by id inside one SQLDelight transaction, so the deletes commit
 * together or roll back together; an empty collection deletes nothing.
 */
package com.garmenix.project.data.repositories.local.repositories

internal fun deleteSyncedPaymentsQuery(
    repository: PaymentLocalRepositoryImpl,
    paymentIds: Collection<String>,
) {
    repository.database.dbQuery.transaction {
        paymentIds.forEach { paymentId ->
            repository.database.dbQuery.deleteSyncedPayment(paymentId)
        }
    }
}
