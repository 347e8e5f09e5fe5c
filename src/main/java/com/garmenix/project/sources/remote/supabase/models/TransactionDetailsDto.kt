/*
 * Serializable transaction details whose four text fields fall back to empty strings when missing
 * from input.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
data class TransactionDetailsDto(
    val referenceNumber: String = "",
    val accountNumber: String = "",
    val receiptNumber: String = "",
    val notes: String = ""
)
