/*
 * Creates a WorkspaceStartupCoordinator around the SyncEngine taken from the Koin scope's default
 * binding. If no SyncEngine definition exists, Koin throws here.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class WorkspaceStartupCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = WorkspaceStartupCoordinator(
        syncEngine = scope.get<SyncEngine>(SyncEngine::class, null, null),
    )
}
