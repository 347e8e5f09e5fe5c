/*
 * Koin definition creating a HistoryWindowRepositoryImpl backed by the
 * HistoryWindowNetworkDataSource resolved from the requesting scope; parameters supplied at
 * injection are not read.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.HistoryWindowRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.history.HistoryWindowNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val historyWindowRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    HistoryWindowRepositoryImpl(
        network = scope.get<HistoryWindowNetworkDataSource>()
    )
}
