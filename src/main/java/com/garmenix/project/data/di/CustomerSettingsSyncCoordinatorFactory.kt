/*
 * Builds a CustomerSettingsSyncCoordinator from the local and remote customer-settings
 * repositories found in the Koin scope passed to invoke. As a Function2 of Scope and
 * ParametersHolder, it has the same shape as a Koin definition function.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CustomerSettingsSyncCoordinator
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.repositories.supabase.CustomerSettingsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerSettingsSyncCoordinatorFactory : Function2<Scope, ParametersHolder, CustomerSettingsSyncCoordinator> {
    /**
     * Arguments are passed by position, local repository first and remote second, so they must
     * follow the constructor's parameter order.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerSettingsSyncCoordinator =
        CustomerSettingsSyncCoordinator(
            scope.get<CustomerSettingsLocalRepository>(),
            scope.get<CustomerSettingsRepository>(),
        )
}
