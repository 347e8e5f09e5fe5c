/*
 * Wires a CustomerSettingsScreenModel with the settings local store, subscription repository and
 * background sync manager from the Koin scope, in the same way as the customer picker factory.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for [CustomerSettingsScreenModel] requiring [CustomerSettingsLocalRepository],
 * [SubscriptionRepository], and [BackgroundSyncManager].
 */
class CustomerSettingsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Every call builds a fresh model; whether the three collaborators are shared between models
     * depends on how each is registered in the scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        CustomerSettingsScreenModel(
            settingsLocal = scope.get<CustomerSettingsLocalRepository>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        )
}
