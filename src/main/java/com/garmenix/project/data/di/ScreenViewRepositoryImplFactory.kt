/*
 * Wires a ScreenViewRepositoryImpl for Koin with the ScreenViewNetworkDataSource taken from the
 * resolving scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.ScreenViewRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.screenview.ScreenViewNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ScreenViewRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * A missing ScreenViewNetworkDataSource definition makes get throw, and no repository is
     * produced.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = ScreenViewRepositoryImpl(
        scope.get<ScreenViewNetworkDataSource>(),
    )
}
