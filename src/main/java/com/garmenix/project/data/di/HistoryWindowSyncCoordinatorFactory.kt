/*
 * Builds a HistoryWindowSyncCoordinator from the local and remote history-window repositories
 * resolved in the Koin scope passed to invoke.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.HistoryWindowSyncCoordinator
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.repositories.supabase.HistoryWindowRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HistoryWindowSyncCoordinatorFactory : Function2<Scope, ParametersHolder, HistoryWindowSyncCoordinator> {
    /**
     * If either repository has no definition reachable from this scope, Koin's get throws and no
     * coordinator is created.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HistoryWindowSyncCoordinator =
        HistoryWindowSyncCoordinator(
            scope.get<HistoryWindowLocalRepository>(),
            scope.get<HistoryWindowRepository>(),
        )
}
