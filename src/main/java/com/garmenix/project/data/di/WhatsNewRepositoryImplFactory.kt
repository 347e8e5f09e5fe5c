/*
 * Builds a WhatsNewRepositoryImpl for Koin from a WhatsNewNetworkDataSource and an
 * AppPreferenceManager, both resolved from the supplied scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.whatsnew.WhatsNewRepositoryImpl
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.sources.remote.whatsnew.WhatsNewNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class WhatsNewRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The network source comes first and the preference manager second, matching the constructor's
     * positional order.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = WhatsNewRepositoryImpl(
        scope.get<WhatsNewNetworkDataSource>(),
        scope.get<AppPreferenceManager>(),
    )
}
