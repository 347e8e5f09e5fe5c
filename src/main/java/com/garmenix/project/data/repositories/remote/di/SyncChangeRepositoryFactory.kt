/*
 * Koin definition that builds a SyncChangeRepositoryImpl from the SyncCursorNetworkDataSource
 * resolved in the requesting scope, with both types referenced by fully qualified names.
 */
package com.garmenix.project.data.repositories.remote.di

import org.koin.core.parameter.ParametersHolder

internal val syncChangeRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    com.garmenix.project.data.repositories.remote.SyncChangeRepositoryImpl(
        scope.get<com.garmenix.project.sources.remote.supabase.sync.SyncCursorNetworkDataSource>()
    )
}
