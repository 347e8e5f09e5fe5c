/*
 * Assembles an OrderScreenModel from nine Koin-resolved dependencies covering order queries,
 * realtime observation, retries, preferences, local order storage, background sync, subscriptions,
 * analytics and exchange credit. Every dependency is fetched by type from the scope passed in, and
 * the finished model is returned as Any.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.ui.screens.orders.OrderRealtimeObserver
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating OrderScreenModel with Koin dependency injection
 */
class OrderScreenModelFactory : (Scope, ParametersHolder) -> Any {
    
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Each scope.get runs in argument order, so a lookup that fails partway stops construction
        // before any of the screen model's constructor code runs; the parameters holder
        // contributes nothing.
        return OrderScreenModel(
            orderQueryUseCase = scope.get<OrderQueryUseCase>(),
            orderRealtimeObserver = scope.get<OrderRealtimeObserver>(),
            retryManager = scope.get<RetryManager>(),
            preferenceManager = scope.get<AppPreferenceManager>(),
            orderLocal = scope.get<OrderLocalRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            analyticsTracker = scope.get<AnalyticsTracker>(),
            exchangeCreditKeeper = scope.get<ExchangeCreditKeeper>()
        )
    }
}
