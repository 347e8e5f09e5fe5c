/*
 * Handles each live entitlement list. It logs the entitlement IDs, tracks a trial-started
 * analytics event when any entitlement has period type "TRIAL", and saves every entitlement,
 * converted to cache form, through the repository.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.data.mapper.toCache
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO
import kotlinx.coroutines.flow.FlowCollector

internal class EntitlementsCollector(
    private val repository: SubscriptionRepositoryImpl,
) : FlowCollector<List<EntitlementDTO>> {
    override suspend fun emit(entitlements: List<EntitlementDTO>) {
        Logger.log(message = "Live entitlement update:${entitlements.map { it.entitlementId }}", "SubscriptionRepository")
        // Only the first trial match is tracked. The event fires again on every update that still
        // holds a trial entitlement. An empty list skips tracking but is still saved.
        val trialEntitlement = entitlements.firstOrNull { it.periodType == "TRIAL" }
        if (trialEntitlement != null) {
            repository.analyticsTracker.track(
                AnalyticsEvent.TrialStarted(trialEntitlement.entitlementId),
            )
        }
        repository.saveFromServer(
            entitlements.map { dto -> dto.toCache() },
        )
    }
}
