/*
 * One customer record for a business: name, contact details, loyalty points, regular and active
 * flags, sync state, and optional company contact fields.
 */
package com.garmenix.project.database

data class CustomerEntity(
    val customerId: String,
    val businessId: String,
    val fullName: String,
    val email: String,
    val phone: String,
    val loyaltyPoints: Long,
    val createdAt: String?,
    val updatedAt: String?,
    val isRegular: Long,
    val regularSource: String?,
    val createdBy: String?,
    val is_active: Long,
    val is_synced: Long,
    val sync_error: String?,
    val customerType: String,
    val companyName: String?,
    val contactFirstName: String?,
    val contactLastName: String?
)
