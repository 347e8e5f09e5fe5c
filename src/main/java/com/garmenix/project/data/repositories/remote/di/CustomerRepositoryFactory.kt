/*
 * Koin definition that creates a CustomerRepositoryImpl whose network source is the
 * CustomerNetworkDataSource looked up in the requesting scope; injection parameters are not read.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.CustomerRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val customerRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    CustomerRepositoryImpl(
        network = scope.get<CustomerNetworkDataSource>()
    )
}
