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

/**
 * Used only when the business has no own trialDays.
 */
const val DEFAULT_TRIAL_DAYS = 14

/**
 * Returns the effective trial duration in days for this business.
 * Uses the per-business value if set, otherwise falls back to [DEFAULT_TRIAL_DAYS].
 */
val BusinessDomain.effectiveTrialDays: Int
    get() = trialDays ?: DEFAULT_TRIAL_DAYS

/**
 * Returns true only when every M-Pesa eligibility condition is met.
 */
fun BusinessDomain.isMpesaAvailableForPayments(): Boolean =
    businessStatus == BusinessStatus.Active &&
            mpesaEnabled &&
            mpesaConfigStatus == MpesaConfigStatus.ACTIVE &&
            !mpesaShortCode.isNullOrBlank() &&
            mpesaAccountType != MpesaAccountType.NONE

@JvmName("isMpesaAvailableForPaymentsOf")
fun isMpesaAvailableForPayments(business: BusinessDomain): Boolean = business.isMpesaAvailableForPayments()

/**
 * Derives the correct [MpesaConfigStatus] given the updated [BusinessDomain] field values.
 *
 * Rules:
 *  - Not configured (missing required fields OR disabled)        → [MpesaConfigStatus.NOT_CONFIGURED]
 *  - Required fields present and config changed or not yet set   → [MpesaConfigStatus.PENDING_VERIFICATION]
 *  - Required fields present and config unchanged                → keep [existingStatus]
 *
 * @param mpesaEnabled     The feature toggle value being saved.
 * @param mpesaShortCode   The shortcode being saved (nullable).
 * @param mpesaAccountType The account type being saved.
 * @param existingStatus   The current status before the update.
 * @param configChanged    True if any M-Pesa config field differs from its current value.
 */
fun deriveMpesaConfigStatus(
    mpesaEnabled: Boolean,
    mpesaShortCode: String?,
    mpesaAccountType: MpesaAccountType,
    existingStatus: MpesaConfigStatus = MpesaConfigStatus.NOT_CONFIGURED,
    configChanged: Boolean = true
): MpesaConfigStatus {
    // A blank shortcode counts as missing, the same as null.
    val hasRequiredConfig = mpesaEnabled &&
            !mpesaShortCode.isNullOrBlank() &&
            mpesaAccountType != MpesaAccountType.NONE

    return when {
        // Disabling resets any status, ACTIVE included, to NOT_CONFIGURED, so re-enabling later
        // goes through PENDING_VERIFICATION.
        !hasRequiredConfig -> MpesaConfigStatus.NOT_CONFIGURED
        // A complete but unchanged config keeps its status, e.g. ACTIVE stays ACTIVE. A changed
        // shortcode, or a previous NOT_CONFIGURED, gives PENDING_VERIFICATION. With the defaults,
        // a complete config always yields PENDING_VERIFICATION.
        configChanged || existingStatus == MpesaConfigStatus.NOT_CONFIGURED ->
            MpesaConfigStatus.PENDING_VERIFICATION
        else -> existingStatus // config unchanged — preserve as-is
    }
}
