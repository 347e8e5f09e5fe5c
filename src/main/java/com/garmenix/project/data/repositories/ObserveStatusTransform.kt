/*
 * Forwards a status flow to the collector for each businessId and forceFree pair. A forced-free or
 * blank ID yields a single Free status. Otherwise the status is recomputed through
 * ObserveStatusCombiner whenever entitlements, the business or the cached context emit.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.domain.repositories.SubscriptionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class ObserveStatusTransform(
    private val repository: SubscriptionRepositoryImpl,
) : suspend (FlowCollector<SubscriptionStatus>, Pair<String, Boolean>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<SubscriptionStatus>,
        pair: Pair<String, Boolean>,
    ) {
        val (businessId, forceFree) = pair
        val flow: Flow<SubscriptionStatus> =
            if (forceFree || businessId.isBlank()) {
                flowOf(SubscriptionStatus.Free)
            } else {
                combine(
                    repository.local.observeEntitlements(),
                    repository.businessLocalRepository.observeBusiness(businessId),
                    repository.preferenceManager.readCachedBusinessContext(),
                    ObserveStatusCombiner(businessId, repository),
                )
            }
        // emitAll suspends until the chosen flow finishes. The single Free flow completes at once
        // after one value.
        collector.emitAll(flow)
    }
}
