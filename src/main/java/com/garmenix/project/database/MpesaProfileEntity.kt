/*
 * Immutable record of one M-Pesa profile, with every timestamp kept as a String and three optional
 * fields nullable.
 */
package com.garmenix.project.database

/**
 * Status and channelType are plain strings that nothing here checks, so any value can be stored.
 */
data class MpesaProfileEntity(
    val id: String,
    val organizationShortCode: String,
    val organizationName: String,
    val mpesaUsername: String,
    val channelType: String,
    val status: String,
    val notes: String?,
    val verifiedAt: String?,
    val lastCheckedAt: String?,
    val createdAt: String,
    val updatedAt: String
)
