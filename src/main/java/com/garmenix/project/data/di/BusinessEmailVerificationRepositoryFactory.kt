/*
 * Supplies Koin with a BusinessEmailVerificationRepositoryImpl built on the
 * BusinessEmailVerificationApiClient found in the requesting scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.BusinessEmailVerificationRepositoryImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.BusinessEmailVerificationApiClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BusinessEmailVerificationRepositoryFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Each call builds a new repository; the unqualified lookup takes the client's default binding
     * and throws if none is registered.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = BusinessEmailVerificationRepositoryImpl(
        scope.get<BusinessEmailVerificationApiClient>(
            qualifier = null,
            parameters = null,
        )
    )
}
