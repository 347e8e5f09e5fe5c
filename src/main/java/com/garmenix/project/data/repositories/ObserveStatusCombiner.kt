/*
 * Turns cached entitlements, the business record and the cached business context into one
 * subscription status. A known business with no trial start asks the local business repository to
 * store the current time as its trial start, if absent. The status is then built from this call's
 * trial start, the paid start converted from epoch milliseconds, and the trial length.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.effectiveTrialDays
import com.garmenix.project.domain.preference.CachedBusinessContext
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.local.subscription.EntitlementCache
import kotlin.time.Instant

@Suppress("LongMethod")
internal class ObserveStatusCombiner(
    private val businessId: String,
    private val repository: SubscriptionRepositoryImpl,
) : suspend (
        List<EntitlementCache>,
        BusinessDomain?,
        CachedBusinessContext?,
    ) -> SubscriptionStatus {
    override suspend fun invoke(
        entitlements: List<EntitlementCache>,
        business: BusinessDomain?,
        cachedContext: CachedBusinessContext?,
    ): SubscriptionStatus {
        // A null business skips this step, so only a loaded business missing its trial start
        // triggers the local write.
        if (business != null && business.trialStartedAt == null) {
            Logger.log(
                "SubscriptionRepository: no trialStartedAt cached for business=$businessId — minting locally",
                "SubscriptionRepository",
            )
            repository.businessLocalRepository.setLocalTrialStartedIfAbsent(
                businessId,
                OraClock.now(),
            )
        }
        val effectiveTrialStart = business?.trialStartedAt
        // A null context or a null field gives null. Otherwise the milliseconds become an Instant;
        // for example, 1000 means one second after the epoch.
        val paidStartedAt = cachedContext?.paidSubscriptionStartedAtEpochMs
            ?.let { Instant.fromEpochMilliseconds(it) }
        // with(repository) is needed because toStatus is an extension declared inside the
        // repository. The trial length falls back to 14 days when the business is null.
        return with(repository) {
            entitlements.toStatus(
                effectiveTrialStart,
                paidStartedAt,
                business?.effectiveTrialDays ?: 14,
            )
        }
    }
}
