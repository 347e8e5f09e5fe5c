package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Represents a Business domain entity.
 */
@Serializable
data class BusinessDomain(
    val businessId: String = "",
    val name: String = "",
    val ownerId: String = "",
    val membershipRoleId: String? = null,
    val membershipRoleName: String? = null,
    val isOwnerMembership: Boolean = false,
    val inventoryId: String? = null,
    val businessType: BusinessType = BusinessType.SalesStore,
    val businessStatus: BusinessStatus = BusinessStatus.Active,

    // Contact Information
    val contactEmail: String? = null,
    val contactEmailVerified: Boolean = false,
    @Contextual
    val contactEmailVerifiedAt: Instant? = null,
    val contactPhone: String? = null,
    val contactFirstName: String? = null,
    val contactLastName: String? = null,

    // Address
    val addressStreet: String? = null,
    val addressCity: String? = null,
    val addressCountry: String? = null,

    // M-Pesa integration
    val mpesaEnabled: Boolean = false,
    val mpesaProfileId: String? = null,
    val mpesaOrganizationName: String? = null,
    val mpesaUsername: String? = null,
    val mpesaShortCode: String? = null,
    val mpesaAccountType: MpesaAccountType = MpesaAccountType.NONE,
    val mpesaConfigStatus: MpesaConfigStatus = MpesaConfigStatus.NOT_CONFIGURED,

    @Contextual
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,

    // Trial period fields
    @Contextual
    val trialStartedAt: Instant? = null,
    val trialDays: Int? = null,

    // Referral
    val referralCode: String? = null
)
