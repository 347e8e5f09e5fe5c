/*
 * Creates a CustomerPickerScreenModel from four collaborators looked up in the Koin scope: the
 * customer and customer-settings local stores, subscription data and the background sync manager.
 * The function type has the same shape as a Koin definition lambda, so an instance can be used
 * wherever Koin expects one.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for [CustomerPickerScreenModel] requiring [CustomerLocalRepository],
 * [CustomerSettingsLocalRepository], [SubscriptionRepository], and [BackgroundSyncManager].
 */
class CustomerPickerScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Named arguments are evaluated in the order written, so lookups run top to bottom; if any
     * type has no definition, Koin's get throws and the model is never built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        CustomerPickerScreenModel(
            customerLocal = scope.get<CustomerLocalRepository>(),
            settingsLocal = scope.get<CustomerSettingsLocalRepository>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        )
}
