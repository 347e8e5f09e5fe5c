/*
 * Decodes one flat row that pairs a user's membership with its business's contact, address and
 * M-Pesa settings, then converts it into the BusinessDomain model. JSON keys are snake_case
 * through SerialName, and fields without defaults must be present or decoding fails. Decoding
 * accepts any text in the enum-like columns, so a bad value only surfaces later, when the
 * conversion runs.
 */
package com.garmenix.project.sources.remote.supabase.models

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaAccountType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Copies fields one to one and renames the business-prefixed ones. The four enum strings are
 * parsed with valueOf, which is case-sensitive and throws IllegalArgumentException for anything
 * but an exact constant name: "PAYBILL" maps to PAYBILL, while "paybill" or an empty string
 * throws. membershipId, userId and membershipStatus are not carried over.
 */
fun MembershipBusinessRowDto.toBusinessDomain(): BusinessDomain = BusinessDomain(
    businessId = businessId,
    name = businessName,
    ownerId = ownerId,
    membershipRoleId = roleId,
    membershipRoleName = roleName,
    isOwnerMembership = isOwner,
    inventoryId = inventoryId,
    businessType = BusinessType.valueOf(businessType),
    businessStatus = BusinessStatus.valueOf(businessStatus),
    contactEmail = contactEmail,
    contactEmailVerified = contactEmailVerified,
    contactEmailVerifiedAt = contactEmailVerifiedAt,
    contactPhone = contactPhone,
    contactFirstName = contactFirstName,
    contactLastName = contactLastName,
    addressStreet = addressStreet,
    addressCity = addressCity,
    addressCountry = addressCountry,
    mpesaEnabled = mpesaEnabled,
    mpesaProfileId = mpesaProfileId,
    mpesaOrganizationName = mpesaOrganizationName,
    mpesaUsername = mpesaUsername,
    mpesaShortCode = mpesaShortCode,
    mpesaAccountType = MpesaAccountType.valueOf(mpesaAccountType),
    mpesaConfigStatus = MpesaConfigStatus.valueOf(mpesaConfigStatus),
    createdAt = businessCreatedAt,
    updatedAt = businessUpdatedAt,
)

/**
 * Nullable fields default to null and the two booleans default to false, so their keys may be
 * absent. The remaining strings, including mpesa_account_type and mpesa_config_status, and
 * is_owner have no default and must appear in every row. The enum-like columns stay plain strings
 * here, so any value decodes.
 */
@Serializable
data class MembershipBusinessRowDto(
    @SerialName("membership_id") val membershipId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("role_id") val roleId: String,
    @SerialName("membership_status") val membershipStatus: String,
    @SerialName("is_owner") val isOwner: Boolean,
    @SerialName("business_name") val businessName: String,
    @SerialName("owner_id") val ownerId: String,
    @SerialName("inventory_id") val inventoryId: String? = null,
    @SerialName("business_type") val businessType: String,
    @SerialName("business_status") val businessStatus: String,
    @SerialName("contact_email") val contactEmail: String? = null,
    @SerialName("contact_email_verified") val contactEmailVerified: Boolean = false,
    @SerialName("contact_email_verified_at") val contactEmailVerifiedAt: Instant? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_first_name") val contactFirstName: String? = null,
    @SerialName("contact_last_name") val contactLastName: String? = null,
    @SerialName("address_street") val addressStreet: String? = null,
    @SerialName("address_city") val addressCity: String? = null,
    @SerialName("address_country") val addressCountry: String? = null,
    @SerialName("mpesa_enabled") val mpesaEnabled: Boolean = false,
    @SerialName("mpesa_profile_id") val mpesaProfileId: String? = null,
    @SerialName("mpesa_organization_name") val mpesaOrganizationName: String? = null,
    @SerialName("mpesa_username") val mpesaUsername: String? = null,
    @SerialName("mpesa_short_code") val mpesaShortCode: String? = null,
    @SerialName("mpesa_account_type") val mpesaAccountType: String,
    @SerialName("mpesa_config_status") val mpesaConfigStatus: String,
    @SerialName("business_created_at") val businessCreatedAt: Instant? = null,
    @SerialName("business_updated_at") val businessUpdatedAt: Instant? = null,
    @SerialName("role_name") val roleName: String? = null,
)
