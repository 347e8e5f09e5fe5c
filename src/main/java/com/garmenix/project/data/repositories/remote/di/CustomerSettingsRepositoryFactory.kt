/*
 * Koin definition producing a CustomerSettingsRepositoryImpl whose network dependency is fetched
 * from the requesting scope, so resolution fails if no CustomerSettingsNetworkDataSource
 * definition is available there.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.CustomerSettingsRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerSettingsNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val customerSettingsRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    CustomerSettingsRepositoryImpl(
        network = scope.get<CustomerSettingsNetworkDataSource>()
    )
}
