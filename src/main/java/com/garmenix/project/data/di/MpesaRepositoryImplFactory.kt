/*
 * Creates an MpesaRepositoryImpl for Koin, handing it the MpesaApiClient resolved from the current
 * scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.MpesaRepositoryImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.MpesaApiClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MpesaRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The params argument is unused, and each invocation yields a fresh repository object.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = MpesaRepositoryImpl(
        scope.get<MpesaApiClient>(),
    )
}
