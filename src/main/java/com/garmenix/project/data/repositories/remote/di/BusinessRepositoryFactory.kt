/*
 * Koin definition that builds a BusinessRepositoryImpl by resolving the BusinessStorage and the
 * NetworkMonitor from the requesting scope and passing them as named constructor arguments;
 * injection parameters are ignored.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorage
import org.koin.core.parameter.ParametersHolder

internal val businessRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    val businessStorage = scope.get<BusinessStorage>()
    val networkMonitor = scope.get<com.garmenix.project.data.NetworkMonitor>()
    BusinessRepositoryImpl(
        storage = businessStorage,
        networkMonitor = networkMonitor
    )
}
