/*
 * Builds a RegularCustomerSpotter for Koin, resolving the customer and customer-settings local
 * repositories and the BackgroundSyncManager from the scope on every call.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.customers.RegularCustomerSpotter
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RegularCustomerSpotterFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Each invocation creates a new instance; the three gets run in argument order, and any
        // unresolved type aborts construction.
        return RegularCustomerSpotter(
            scope.get<CustomerLocalRepository>(),
            scope.get<CustomerSettingsLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
