/*
 * Applies the review-prompt rules in order: first-use time, days in use, prompt cooldown, then the
 * completed-order count from the local repository. A failed check returns at once and writes
 * nothing, except that the very first call stores the first-use time.
 */
@file:JvmName("AppReviewPolicyKt")

package com.garmenix.project.ui.review

import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days

private const val MIN_COMPLETED_SALES = 20L

internal val MIN_DAYS_IN_USE: Duration = 7.days

internal val PROMPT_COOLDOWN: Duration = 30.days

class AppReviewPolicyImpl(
    private val orderLocal: OrderLocalRepository,
    private val preferences: OnboardingPreferenceManager,
) : AppReviewPolicy {

    override suspend fun claimPrompt(businessId: String): Boolean {
        val nowMs = OraClock.now().toEpochMilliseconds()

        val firstUseAt = preferences.firstUseAt()
        if (firstUseAt == null) {
            preferences.markFirstUse(nowMs)
            return false
        }
        // Day thresholds are compared in milliseconds, so 7 days is 604 800 000 ms.
        if (nowMs - firstUseAt < MIN_DAYS_IN_USE.inWholeMilliseconds) return false

        val lastPromptAt = preferences.lastReviewPromptAt()
        // A null last-prompt time means no prompt has been recorded, so the cooldown check is
        // skipped.
        if (lastPromptAt != null && nowMs - lastPromptAt < PROMPT_COOLDOWN.inWholeMilliseconds) return false

        val completed = orderLocal.getCompletedOrderCount(businessId)
        if (completed < MIN_COMPLETED_SALES) return false

        preferences.markReviewPrompted(nowMs)
        return true
    }
}
