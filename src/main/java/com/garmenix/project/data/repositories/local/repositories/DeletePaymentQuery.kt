/*
 * Deletes one payment row by id through the generated dbQuery API and returns the driver's
 * QueryResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.db.QueryResult

internal fun deletePaymentQuery(
    repository: PaymentLocalRepositoryImpl,
    paymentId: String,
): QueryResult<Long> = repository.database.dbQuery.deletePayment(paymentId)
