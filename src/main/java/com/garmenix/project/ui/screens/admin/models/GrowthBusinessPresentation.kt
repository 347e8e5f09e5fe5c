package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature

// Growth console business row presentation: how trial/plan state reads on the card and in the drawer.

/** Time elapsed since [epochMs] as short text, or null when unknown. */
fun formatAgo(epochMs: Long?, nowMs: Long): String? {
    if (epochMs == null) return null
    // A timestamp later than nowMs gives a negative diff, which reads as "just now".
    val diff = nowMs - epochMs
    return when {
        diff < MINUTE_MS -> "just now"
        diff < 3_600_000L -> "${diff / MINUTE_MS}m ago"
        diff < 86_400_000L -> "${diff / 3_600_000L}h ago"
        else -> "${diff / 86_400_000L}d ago"
    }
}

/** The drawer's join date line. */
fun AdminBusinessDomain.joinedText(nowMs: Long): String {
    val created = createdAtMs ?: return "Join date unknown"
    // Integer division truncates, so 47 hours reads as "Joined 1d ago".
    val days = (nowMs - created) / 86_400_000L
    return if (days < 1) "Joined today" else "Joined ${days}d ago"
}

/** Whole days left on the trial, rounded up, or null outside an active trial. */
fun AdminBusinessDomain.trialDaysLeft(nowMs: Long): Long? {
    val endsAt = trialEndsAtMs ?: return null
    // An end date alone is not enough; days are only counted while the plan status is trial.
    return if (planStatus == PlanFilter.TRIAL.planStatus) daysUntil(endsAt, nowMs) else null
}

/** Plan badge text: trial days left or how long ago trial expired, otherwise [fallback]. */
fun AdminBusinessDomain.planBadgeText(nowMs: Long, fallback: String): String = when (planStatus) {
    // A trial with no end date shows the fallback rather than a day count.
    PlanFilter.TRIAL.planStatus -> trialDaysLeft(nowMs)?.let { "Trial · ${it}d left" } ?: fallback
    PlanFilter.EXPIRED.planStatus ->
        formatAgo(trialEndsAtMs, nowMs)?.let { "Expired $it" } ?: fallback
    PlanFilter.FREE_DAYS.planStatus ->
        freeDaysUntilMs?.let { "Free days · ${daysUntil(it, nowMs)}d left" } ?: fallback
    else -> fallback
}

/** Trial length on the drawer plan line, shown only around a trial. */
fun AdminBusinessDomain.trialLengthText(): String? {
    val days = trialDays ?: return null
    if (planStatus != PlanFilter.TRIAL.planStatus && planStatus != PlanFilter.EXPIRED.planStatus) return null
    return "$days-day trial"
}

/** Referral wiring for the drawer; the referrer name is resolved by the caller. */
fun AdminBusinessDomain.referralLabels(nameOf: (String) -> String?): List<String> = listOfNotNull(
    referredById?.let { id ->
        val base = nameOf(id)?.let { "Referred by $it" } ?: "Referred"
        if (referredPaidAtMs != null) "$base · paid" else base
    },
    if (referralsMade > 0) {
        "Referred $referralsMade ${if (referralsMade == 1) "shop" else "shops"} · $referralsPaid paid"
    } else null,
)

/**
 * Rounds up to whole days. For example, 25 hours left gives (90,000,000 + 86,399,999) / 86,400,000
 * = 2, while exactly 24 hours gives 1. Past dates clamp to 0.
 */
fun daysUntil(epochMs: Long, nowMs: Long): Long =
    ((epochMs - nowMs + 86_400_000L - 1) / 86_400_000L).coerceAtLeast(0)

/** The single most pressing observation about a business, checked in priority order. */
fun AdminBusinessDomain.insight(nowMs: Long): BusinessInsight {
    // A business with no last-seen time counts as not seen within the week.
    val seenWithinWeek = lastSeenAtMs?.let { nowMs - it <= 7 * 86_400_000L } ?: false
    val usedCheckout = AdminFeature.CHECKOUT in features
    val daysLeft = trialDaysLeft(nowMs)
    // The first match wins, so the order sets priority. For example, an expired business seen this
    // week gets the reopen warning, not a checkout-based one.
    return when {
        failedFreeDays > 0 ->
            BusinessInsight("$failedFreeDays free days failed to apply", InsightTone.CRITICAL)
        // This includes 0 on the trial's final day, so it always outranks the plan-status checks
        // below.
        daysLeft != null && daysLeft <= TRIAL_ENDING_DAYS ->
            BusinessInsight(
                "Trial ends in $daysLeft ${if (daysLeft == 1L) "day" else "days"}",
                InsightTone.CRITICAL,
            )
        planStatus == PlanFilter.EXPIRED.planStatus && seenWithinWeek ->
            BusinessInsight("Still opening Ora after trial ended", InsightTone.WARNING)
        planStatus == PlanFilter.LAPSED.planStatus ->
            BusinessInsight("Subscription lapsed", InsightTone.CRITICAL)
        planStatus == PlanFilter.EXPIRED.planStatus && usedCheckout ->
            BusinessInsight("Used checkout, then trial ended", InsightTone.WARNING)
        planStatus == PlanFilter.EXPIRED.planStatus ->
            BusinessInsight("Trial ended before using checkout", InsightTone.NEUTRAL)
        planStatus == PlanFilter.NOT_STARTED.planStatus ->
            BusinessInsight("Signed up, never started a trial", InsightTone.NEUTRAL)
        !usedCheckout ->
            BusinessInsight("Hasn't used checkout yet", InsightTone.WARNING)
        lastSeenAtMs == null ->
            BusinessInsight("No open data yet", InsightTone.NEUTRAL)
        else -> suggestedFeature()
            ?.let { BusinessInsight("Could try ${it.label}", InsightTone.POSITIVE, it) }
            ?: BusinessInsight("Using every tracked feature", InsightTone.POSITIVE)
    }
}

/** The first tracked feature this business hasn't used, if any. */
fun AdminBusinessDomain.suggestedFeature(): AdminFeature? =
    AdminFeature.entries.firstOrNull { it !in features }

fun AdminBusinessDomain.appVersionText(): String = appVersionLabel(appVersion, appPlatform)

/** Businesses without a reported version predate version reporting. */
fun appVersionLabel(version: String?, platform: String?): String = when {
    version == null -> "Before 1.0.45"
    platform == null -> version
    else -> "$version · $platform"
}

fun AdminBusinessDomain.nudgeStatusText(nowMs: Long): String {
    val nudged = formatAgo(lastNudgedAtMs, nowMs)?.let { "Nudged $it" } ?: "Never nudged"
    val push = if (hasPush) "Push on" else "No push token"
    // A missing owner overrides the nudge line entirely, and capped replaces the push state.
    return when {
        !hasOwner -> "No owner on file"
        capped -> "$nudged · capped for 48h"
        else -> "$nudged · $push"
    }
}

private const val MINUTE_MS = 60_000L
private const val TRIAL_ENDING_DAYS = 3
