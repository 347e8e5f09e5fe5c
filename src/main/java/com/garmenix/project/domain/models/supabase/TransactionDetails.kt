/*
 * Serializable optional reference, account and receipt numbers plus notes for a transaction, each
 * defaulting to null.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

@Serializable
data class TransactionDetails(
     val referenceNumber: String? = null,
     val accountNumber: String? = null,
     val receiptNumber: String? = null,
     val notes: String? = null
)
