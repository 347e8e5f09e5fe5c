/*
 * Holds one business record as a single immutable value. It groups identity, contact, address,
 * M-Pesa, timestamp, trial and referral fields. Flags such as contactEmailVerified, mpesaEnabled
 * and trialIsSynced are Long rather than Boolean, and timestamps are plain strings.
 */
package com.garmenix.project.database

/**
 * As a data class it gets field-wise equals, hashCode and copy; only the nullable fields may be
 * left empty.
 */
data class BusinessEntity(
    val businessId: String,
    val name: String,
    val ownerId: String,
    val inventoryId: String?,
    val approvalStatus: String,
    val businessType: String,
    val businessStatus: String,
    
    // Contact Info
    val contactEmail: String?,
    val contactEmailVerified: Long,
    val contactEmailVerifiedAt: String?,
    val contactPhone: String?,
    val contactFirstName: String?,
    val contactLastName: String?,
    
    // Address
    val addressStreet: String?,
    val addressCity: String?,
    val addressCountry: String?,
    
    // M-Pesa Settings
    val mpesaEnabled: Long,
    val mpesaProfileId: String?,
    val mpesaOrganizationName: String?,
    val mpesaUsername: String?,
    val mpesaShortCode: String?,
    val mpesaAccountType: String,
    val mpesaConfigStatus: String,
    
    val createdAt: String?,
    val updatedAt: String?,
    
    // Trial Info
    val trialStartedAt: String?,
    val trialIsSynced: Long,
    val trialDays: Long?,
    
    // Referral
    val referralCode: String?
)
