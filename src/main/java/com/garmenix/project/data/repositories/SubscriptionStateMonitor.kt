/*
 * Collects the repository's status stream in a background coroutine, comparing each status with
 * the one before it and then checking how many days are left. A change from paid to expired sends
 * an expiry notice, logs churn analytics with the trial start date and the cached paid start date,
 * and resets both stored warning thresholds. A change from expired back to full access sends a
 * renewal notice and resets the same thresholds. Warnings for trials and for non-renewing paid
 * plans each store their last threshold, so a notice goes out only when a smaller threshold is
 * reached.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.common.utils.daysUntilEpochMillis
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.SubscriptionChurnAnalyticsUseCase
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Watches subscription status changes and fires local notifications via [NotificationTrigger] when
 * meaningful transitions occur (expiry, renewal) or when a trial or non-renewing subscription nears
 * its expiry date. Also logs churn analytics on expiry and records the last notified thresholds so
 * each warning is shown only once.
 */
class SubscriptionStateMonitor(
    private val repository: SubscriptionRepository,
    private val trigger: NotificationTrigger,
    private val preferenceManager: AppPreferenceManager,
    private val businessLocalRepository: BusinessLocalRepository,
    private val churnAnalyticsUseCase: SubscriptionChurnAnalyticsUseCase
) {
    /**
     * Stays null until the first emission, so the first status only runs the warning checks and
     * never counts as a transition.
     */
    private var previousStatus: SubscriptionStatus? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        scope.launch {
            repository.observeStatus().collect { current ->
                val prev = previousStatus
                if (prev != null) {
                    checkTransitions(prev, current)
                }
                checkExpiryWarnings(current)
                previousStatus = current
            }
        }
    }

    /**
     * The expiry branch returns early, so a single emission never sends both an expiry notice and
     * a renewal notice.
     */
    private suspend fun checkTransitions(prev: SubscriptionStatus, current: SubscriptionStatus) {
        val hadPaid = prev.hasFullAccess && !prev.hasExpired
        val hasExpired = !current.hasFullAccess && current.hasExpired

        if (hadPaid && hasExpired) {
            trigger.onSubscriptionExpired()
            // A blank stored business id counts as missing, so no lookup is made and the trial
            // start stays null.
            val businessId = preferenceManager.readBusinessId().first()?.ifBlank { null }
            val trialStartedAt =
                businessId?.let {
                    // Any result other than success gives a null trial start, so analytics still
                    // runs without it.
                    when (val r = businessLocalRepository.getBusinessById(it)) {
                        is DataResult.Success -> r.data?.trialStartedAt
                        else -> null
                    }
                }
            val cached = preferenceManager.readCachedBusinessContext().first()
            // The status from the stream has no paid start date here, so it is taken from the
            // cached business context and copied in.
            val paidStartedAt = cached?.paidSubscriptionStartedAtEpochMs?.let { Instant.fromEpochMilliseconds(it) }
            churnAnalyticsUseCase(
                current.copy(paidSubscriptionStartedAt = paidStartedAt),
                trialStartedAt
            )
            // Setting both thresholds to zero makes the next warning check treat any reached
            // threshold as new.
            preferenceManager.saveLastSubExpiryNotifiedThreshold(0)
            preferenceManager.saveLastTrialExpiryNotifiedThreshold(0)
            return
        }

        val hadExpired = prev.hasExpired
        val renewed = !current.hasExpired && current.hasFullAccess
        if (hadExpired && renewed) {
            // The order matters when several tier flags are set: Pro wins over Growth, and Growth
            // over Starter.
            val planName =
                when {
                    current.isPro -> "Pro"
                    current.isGrowth -> "Growth"
                    current.isStarter -> "Starter"
                    else -> null
                }
            trigger.onSubscriptionRenewed(planName, current.expirationDateMillis)
            preferenceManager.saveLastSubExpiryNotifiedThreshold(0)
            preferenceManager.saveLastTrialExpiryNotifiedThreshold(0)
        }
    }

    private suspend fun checkExpiryWarnings(status: SubscriptionStatus) {
        // Days-left thresholds, largest first; the first one reached is the current threshold
        val thresholds = listOf(7, 3, 1)
        val trialExpiry = status.trialExpirationDateMillis

        if (status.isTrialActive && trialExpiry != null) {
            val daysLeft = daysUntilEpochMillis(trialExpiry)
            // Example: 5 days left picks 7, 2 picks 3, and 0 or fewer picks 1. With 8 days left no
            // threshold matches, so no warning is sent.
            val threshold = thresholds.firstOrNull { daysLeft <= it }
            if (threshold != null) {
                val last = preferenceManager.readLastTrialExpiryNotifiedThreshold().first() ?: 0
                // Example: with 7 stored and 5 days left the threshold is still 7, so nothing is
                // sent. At 3 days left, 3 is less than 7, so a notice fires and 3 is stored.
                if (last == 0 || threshold < last) {
                    trigger.onTrialExpiringSoon(daysLeft)
                    preferenceManager.saveLastTrialExpiryNotifiedThreshold(threshold)
                }
            }
        }

        val expiry = status.expirationDateMillis
        // Trials are left out here, so trial and paid warnings keep separate stored thresholds.
        val isPaidActive = !status.isTrialActive && status.hasFullAccess

        if (isPaidActive && !status.willRenew && expiry != null) {
            val daysLeft = daysUntilEpochMillis(expiry)
            // Returning is safe here because this is the last check in the method.
            val threshold = thresholds.firstOrNull { daysLeft <= it } ?: return
            val last = preferenceManager.readLastSubExpiryNotifiedThreshold().first() ?: 0
            if (last == 0 || threshold < last) {
                trigger.onSubscriptionExpiringSoon(daysLeft)
                preferenceManager.saveLastSubExpiryNotifiedThreshold(threshold)
            }
        }
    }
}
