/*
 * Pairs a payment id with its order id as an immutable value.
 */
package com.garmenix.project.database

data class GetSyncedPaymentRefs(
    val paymentId: String,
    val orderId: String,
)
