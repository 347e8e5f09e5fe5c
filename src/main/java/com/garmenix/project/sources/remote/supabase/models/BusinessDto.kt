/*
 * Holds one business record as it is exchanged in JSON with the remote Supabase store, mapping
 * snake_case keys onto Kotlin properties through @SerialName. Only business_id, name and owner_id
 * are needed to decode. Every other key may be missing and then takes its declared default:
 * SalesStore, Active, NONE, NOT_CONFIGURED, false or null.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessDto(
    @SerialName("business_id") val businessId: String,

    val name: String,

    @SerialName("owner_id") val ownerId: String,

    @SerialName("inventory_id") val inventoryId: String? = null,

    @SerialName("business_type") val businessType: BusinessTypeDto = BusinessTypeDto.SalesStore,

    @SerialName("business_status") val businessStatus: BusinessStatusDto = BusinessStatusDto.Active,

    @SerialName("contact_email") val contactEmail: String? = null,

    @SerialName("contact_email_verified") val contactEmailVerified: Boolean = false,

    @SerialName("contact_email_verified_at") @Contextual val contactEmailVerifiedAt: Instant? = null,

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
    @SerialName("mpesa_account_type") val mpesaAccountType: MpesaAccountTypeDto = MpesaAccountTypeDto.NONE,
    @SerialName("mpesa_config_status") val mpesaConfigStatus: MpesaConfigStatusDto = MpesaConfigStatusDto.NOT_CONFIGURED,

    @SerialName("created_at") @Contextual val createdAt: Instant? = null,

    @SerialName("updated_at") val updatedAt: Instant? = null,

    @SerialName("trial_started_at") @Contextual val trialStartedAt: Instant? = null,

    @SerialName("trial_days") val trialDays: Int? = null,

    @SerialName("referral_code") val referralCode: String? = null,
)
