/*
 * Holds a payment request's outcome: optional request ids, response code, message, success,
 * pending and error details.
 */
package com.garmenix.project.domain.models

data class PaymentResult(
    val checkoutRequestId: String?,
    val merchantRequestId: String?,
    val responseCode: String,
    val message: String,
    val isSuccess: Boolean,
    val isPending: Boolean = false,
    val errorType: String? = null,
    val resultCode: String? = null,
)
