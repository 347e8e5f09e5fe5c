/*
 * Creates a SyncEngineImpl for Koin, passing it a single SyncEngineDependencies bundle resolved
 * from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncEngineDependencies
import com.garmenix.project.data.sync.SyncEngineImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncEngineImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The ParametersHolder is ignored, and each call builds a new engine.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = SyncEngineImpl(
        scope.get<SyncEngineDependencies>(),
    )
}
