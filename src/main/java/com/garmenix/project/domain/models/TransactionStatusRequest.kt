/*
 * Names the business and the checkout request whose status is looked up.
 */
package com.garmenix.project.domain.models

data class TransactionStatusRequest(
    val businessId: String,
    val checkoutRequestId: String
)
