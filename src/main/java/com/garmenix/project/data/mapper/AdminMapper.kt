package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.admin.AdminAppVersionDomain
import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminFeatureAdoptionDomain
import com.garmenix.project.domain.models.admin.AdminReferralRewardDomain
import com.garmenix.project.domain.models.admin.AdminReferralSummaryDomain
import com.garmenix.project.domain.models.admin.AdminRewardState
import com.garmenix.project.domain.models.admin.AdminSegmentSummaryDomain
import com.garmenix.project.domain.models.admin.AdminSignupDayDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.domain.models.admin.NudgeSendRequest
import com.garmenix.project.domain.models.admin.NudgeSendResultDomain
import com.garmenix.project.sources.remote.admin.AdminAppVersionDto
import com.garmenix.project.sources.remote.admin.AdminBusinessDto
import com.garmenix.project.sources.remote.admin.AdminFeatureAdoptionDto
import com.garmenix.project.sources.remote.admin.AdminReferralRewardDto
import com.garmenix.project.sources.remote.admin.AdminReferralSummaryDto
import com.garmenix.project.sources.remote.admin.AdminSegmentSummaryDto
import com.garmenix.project.sources.remote.admin.AdminSendNudgeRequestDto
import com.garmenix.project.sources.remote.admin.AdminSendNudgeResultDto
import com.garmenix.project.sources.remote.admin.AdminSignupDayDto
import com.garmenix.project.sources.remote.admin.AdminStatsDto
import kotlin.time.Instant

/*
 * mapping functions
 * for:
 *   AdminStatsDto -> AdminStatsDomain
 *   AdminBusinessDto -> AdminBusinessDomain (feature keys -> AdminFeature, unknown keys dropped)
 *   AdminSegmentSummaryDto -> AdminSegmentSummaryDomain
 *   AdminSignupDayDto -> AdminSignupDayDomain
 *   AdminReferralSummaryDto / AdminReferralRewardDto -> domain models
 *   AdminAppVersionDto -> AdminAppVersionDomain
 *   AdminFeatureAdoptionDto -> AdminFeatureAdoptionDomain (with its label and feature link)
 *   NudgeSendRequest -> request DTO, result DTO -> result domain
 * so the viewmodels/ui work with the domain models and not the remote dto
 */

/** ISO instant string → epoch millis, or null if absent/unparseable (never throws). */
private fun String?.toEpochMillisOrNull(): Long? =
    this?.let { runCatching { Instant.parse(it).toEpochMilliseconds() }.getOrNull() }

/**
 * Plain-English label for each feature-adoption key. An unknown key falls back to its own
 * words, capitalised.
 */
private val ADOPTION_LABELS: Map<String, String> = mapOf(
    "returns" to "Returns (refund or replace)",
    "exchanges" to "Exchanges",
    "return_rules" to "Return rules set",
    "store_credit_kept" to "Store credit kept",
    "store_credit_spent" to "Store credit spent later",
    "store_credit_payback" to "Store credit paid back",
    "store_credit_page" to "Store credit page opened",
    "cash_count" to "Cash count",
    "money_moves" to "Money moved (float, bank, M-Pesa)",
    "withdrawals" to "Owner withdrawals",
    "movements_page" to "Movements page opened",
    "expenses" to "Expenses recorded",
    "reports" to "Accounts opened",
    "insights" to "Product insights opened",
    "inventory_tracker" to "Stock tracker opened",
    "customers_on" to "Asks who each order is for",
    "customer_orders" to "Orders named to a customer",
    "customers_saved" to "Customers saved",
    "customers_page" to "Customers page opened",
    "regular_orders" to "Regular orders saved",
    "suppliers_saved" to "Suppliers saved",
    "suppliers_page" to "Suppliers page opened",
    "restock_sent" to "Restock requests made",
    "restock_page" to "Restock requests opened",
    "receipt_logo" to "Logo added for receipts",
    "receipts_page" to "Receipts & invoices opened",
    "store_settings_page" to "Store settings opened",
    "staff_added" to "Staff added to the team",
    "team_page" to "Team page opened",
)

fun AdminSignupDayDto.toDomain(): AdminSignupDayDomain =
    AdminSignupDayDomain(date = date, count = count)

/**
 * Derives how many shops each business referred, and how many of those paid, from the full
 * list of businesses.
 */
fun List<AdminBusinessDomain>.withReferralCounts(): List<AdminBusinessDomain> {
    // Businesses with no referrer are left out so they don't all collect under a null key. The
    // keys are referrer ids, which are matched against each business's own businessId below.
    val byReferrer = this.filter { it.referredById != null }.groupBy { it.referredById }
    // Every business is rebuilt, including those that referred nobody, which get 0 and 0. So the
    // counts are only right when the receiver is the full list. A filtered or paged list
    // undercounts, and a referrer missing from the list isn't counted at all. Example: if A
    // referred B and C, and only C has referredPaidAtMs, then A gets referralsMade 2 and
    // referralsPaid 1. List order is kept.
    return map { business ->
        val referred = byReferrer[business.businessId].orEmpty()
        // Only the two referral counts change; every other field is carried over as mapped.
        business.copy(
            referralsMade = referred.size,
            referralsPaid = referred.count { it.referredPaidAtMs != null },
        )
    }
}

/**
 * The arguments are positional, so their order must match the domain constructor's parameters.
 * Swapping two parameters of the same type on either side would still compile and would silently
 * put the wrong values in those fields.
 */
fun AdminSegmentSummaryDto.toDomain(): AdminSegmentSummaryDomain =
    AdminSegmentSummaryDomain(key, label, description, group, count)

/**
 * The referral counts are not set here; withReferralCounts fills them in afterwards from the whole
 * list. A missing or unparseable date becomes null instead of throwing, so one bad timestamp can't
 * fail the whole stats mapping. Feature keys that repeat collapse into one entry in the set.
 */
fun AdminBusinessDto.toDomain(): AdminBusinessDomain = AdminBusinessDomain(
    businessId = businessId,
    name = name,
    createdAtMs = createdAt.toEpochMillisOrNull(),
    planStatus = planStatus,
    trialEndsAtMs = trialEndsAt.toEpochMillisOrNull(),
    lastSeenAtMs = lastSeenAt.toEpochMillisOrNull(),
    lastNudgedAtMs = lastNudgedAt.toEpochMillisOrNull(),
    capped = capped,
    hasPush = hasPush,
    hasOwner = hasOwner,
    appVersion = appVersion,
    appPlatform = appPlatform,
    // unknown feature keys are dropped
    features = features.mapNotNull { key -> AdminFeature.entries.firstOrNull { it.key == key } }.toSet(),
    segmentKeys = segments.toSet(),
    trialDays = trialDays,
    freeDaysUntilMs = freeDaysUntil.toEpochMillisOrNull(),
    referralCode = referralCode,
    referredById = referredBy,
    referredAtMs = referredAt.toEpochMillisOrNull(),
    referredPaidAtMs = referredPaidAt.toEpochMillisOrNull(),
    rewards = rewards.map { it.toDomain() },
)

/** Server-owned referral program totals → the page's summary counts. */
fun AdminReferralSummaryDto.toDomain(): AdminReferralSummaryDomain = AdminReferralSummaryDomain(
    openedReferrals = openedReferrals,
    signedUpWithCode = signedUpWithCode,
    referredOnTrial = referredOnTrial,
    referredPaid = referredPaid,
    referrers = referrers,
    freeDaysEarned = freeDaysEarned,
    freeDaysApplied = freeDaysApplied,
    freeDaysWaiting = freeDaysWaiting,
    freeDaysFailed = freeDaysFailed,
)

/** One reward row → domain. The raw `status`/`lastError` are folded into the 3-state
 * [AdminRewardState]: applied, else "failed" when an error was recorded, else "waiting". */
fun AdminReferralRewardDto.toDomain(): AdminReferralRewardDomain = AdminReferralRewardDomain(
    isMilestone = kind == "MILESTONE",
    days = days,
    state = when {
        // APPLIED is checked before lastError, so a reward that was applied after an earlier
        // failed attempt shows as applied even if the old error is still on the row. Any other
        // status with no error, including one this code doesn't name, counts as waiting.
        status == "APPLIED" -> AdminRewardState.APPLIED
        // Reached only when the status is not APPLIED, so any recorded error marks the reward as
        // failed.
        lastError != null -> AdminRewardState.FAILED
        else -> AdminRewardState.WAITING
    },
    referredBusinessId = referredBusinessId,
    earnedAtMs = earnedAt.toEpochMillisOrNull(),
    availableFromMs = availableFrom.toEpochMillisOrNull(),
    appliedAtMs = appliedAt.toEpochMillisOrNull(),
    appliedUntilMs = appliedUntil.toEpochMillisOrNull(),
    lastAttemptAtMs = lastAttemptAt.toEpochMillisOrNull(),
    lastError = lastError,
)

fun AdminAppVersionDto.toDomain(): AdminAppVersionDomain = AdminAppVersionDomain(
    version = version,
    platform = platform,
    businesses = businesses,
)

/**
 * One feature-adoption row → domain: the friendly [label] from the local map, and the
 * [feature] this row links to (null when the key maps to none).
 */
fun AdminFeatureAdoptionDto.toDomain(): AdminFeatureAdoptionDomain = AdminFeatureAdoptionDomain(
    key = key,
    label = ADOPTION_LABELS[key]
        ?: key.replace('_', ' ').replaceFirstChar { it.uppercase() },
    feature = feature?.let { featureKey -> AdminFeature.entries.firstOrNull { it.key == featureKey } },
    last7d = last7d,
    last30d = last30d,
    ever = ever,
)

/** Server-sent analytics ([AdminStatsDto]) → [AdminStatsDomain]. */
fun AdminStatsDto.toDomain(): AdminStatsDomain = AdminStatsDomain(
    generatedAt = generatedAt,
    totalBusinesses = totalBusinesses,
    signupsToday = signups.today,
    signupsLast7d = signups.last7d,
    signupsLast30d = signups.last30d,
    dailySignups = signups.daily.map { it.toDomain() },
    paid = plans.paid,
    freeDays = plans.free_days,
    trialActive = plans.trial_active,
    trialExpired = plans.trial_expired,
    lapsed = plans.lapsed,
    notStarted = plans.not_started,
    active24h = activity.active24h,
    active7d = activity.active7d,
    inactive7d = activity.inactive7d,
    unknownActivity = activity.unknown,
    segments = segments.map { it.toDomain() },
    businesses = businesses.map { it.toDomain() }.withReferralCounts(),
    adoption = adoption.map { it.toDomain() },
    versions = versions.map { it.toDomain() },
    referrals = referrals?.toDomain(),
)

/** [NudgeSendRequest] → request DTO. */
fun NudgeSendRequest.toDto(): AdminSendNudgeRequestDto = AdminSendNudgeRequestDto(
    segment = segment,
    businessIds = businessIds,
    title = title,
    body = body,
    destination = destination.name,
    kind = kind,
    overrideCap = overrideCap,
    dryRun = dryRun,
)

/** Server count-report ([AdminSendNudgeResultDto]) → the numbers the result line shows. */
fun AdminSendNudgeResultDto.toDomain(): NudgeSendResultDomain = NudgeSendResultDomain(
    targeted = targeted,
    willReceive = willReceive,
    skippedCapped = skippedCapped,
    skippedNoOwner = skippedNoOwner,
    sent = sent,
    pushed = pushed,
)
