/*
 * Handles each business ID emitted to it. A non-blank ID clears the repository's forced-free flag,
 * then identifies the user, identifies the business for analytics and refreshes, in that order. A
 * blank ID only sets the flag.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessIdCollector(
    private val repository: SubscriptionRepositoryImpl,
) : FlowCollector<String> {
    override suspend fun emit(businessId: String) {
        // Whitespace-only IDs count as blank, so they take the forced-free branch just like an
        // empty ID.
        if (businessId.isNotBlank()) {
            repository.forceFreeState.value = false
            Logger.log(
                "Business ID available ($businessId) — identifying user and refreshing",
                "SubscriptionRepository",
            )
            repository.identifyUser(businessId)
            repository.identifyBusinessAnalyticsUseCase(businessId)
            repository.refresh()
        } else {
            repository.forceFreeState.value = true
        }
    }
}
