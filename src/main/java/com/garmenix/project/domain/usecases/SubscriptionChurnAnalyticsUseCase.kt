/*
 * Reports a subscription churn analytics event with a tier label, the days active, and whether
 * churn came before any paid subscription started.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.time.OraClock
import kotlin.time.Instant

class SubscriptionChurnAnalyticsUseCase(
    private val analyticsTracker: AnalyticsTracker
) {
    operator fun invoke(status: SubscriptionStatus, trialStartedAt: Instant?) {
        // The checks run in order, so a status flagged both pro and growth is reported as pro.
        val tier = when {
            status.isPro -> "pro"
            status.isGrowth -> "growth"
            status.isStarter -> "starter"
            status.isTrialActive -> "trial"
            else -> "unknown"
        }

        val wasTrialChurn = status.paidSubscriptionStartedAt == null
        val anchor = status.paidSubscriptionStartedAt ?: trialStartedAt
        // Days count from the paid start, or else the trial start. A start 10.5 days ago gives 10,
        // a future start is clamped to 0, and no anchor gives 0.
        val daysActive = anchor?.let { start ->
            (OraClock.now() - start).inWholeDays.coerceAtLeast(0).toInt()
        } ?: 0

        analyticsTracker.track(
            AnalyticsEvent.SubscriptionChurned(
                tier = tier,
                daysActive = daysActive,
                wasTrialChurn = wasTrialChurn
            )
        )
    }
}
