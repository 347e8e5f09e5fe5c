/*
 * Per-business customer settings record, with who last updated it and when, plus its sync state
 * and any sync error.
 */
package com.garmenix.project.database

data class CustomerSettingsEntity(
    val businessId: String,
    val orderCustomerMode: String,
    val spotRegulars: Long,
    val updatedBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
