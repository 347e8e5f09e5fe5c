/*
 * Holds one record as a data class value whose nine fields are all non-null Strings.
 */
package com.garmenix.project.database

data class MpesaCredentialEntity(
    val id: String,
    val mpesaProfileId: String,
    val consumerKeyEncrypted: String,
    val consumerSecretEncrypted: String,
    val passkeyEncrypted: String,
    val callbackUrl: String,
    val environment: String,
    val createdAt: String,
    val updatedAt: String
)
