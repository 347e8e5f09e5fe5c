/*
 * Builds an AppPreferenceManagerImpl for Koin by resolving its one PreferenceSource from the scope
 * passed in.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.preference.AppPreferenceManagerImpl
import com.garmenix.project.sources.local.preference.PreferenceSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppPreferenceManagerImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each call constructs a new instance and returns it typed as Any, so callers must cast.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = AppPreferenceManagerImpl(
        scope.get<PreferenceSource>(),
    )
}
