package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.repositories.SubscriptionStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emitted status replaces the stored one, and isSubscriptionLoaded is set on each emission.
 */
class SubscriptionStatusCollector(private val model: CatalogScreenModel) : FlowCollector<SubscriptionStatus> {
    override suspend fun emit(value: SubscriptionStatus) {
        model.updateState { state ->
            state.copy(subscriptionStatus = value, isSubscriptionLoaded = true)
        }
    }
}
