/*
 * Holds a checkout request's result code, with separate complete, success and pending flags;
 * pending defaults to false.
 */
package com.garmenix.project.domain.models

data class TransactionStatus(
    val checkoutRequestId: String,
    val merchantRequestId: String?,
    val resultCode: String,
    val resultDescription: String?,
    val isComplete: Boolean,
    val isSuccess: Boolean,
    val isPending: Boolean = false
)
