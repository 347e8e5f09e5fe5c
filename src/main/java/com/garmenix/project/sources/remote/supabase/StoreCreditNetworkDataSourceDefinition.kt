/*
 * Builds a StoreCreditNetworkDataSourceImpl for Koin. It takes the SupabaseClient and the
 * SupabaseTokenInterceptor from the scope and passes them to the constructor.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal visibility restricts registering this definition to code in the same Kotlin module.
 */
internal class StoreCreditNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, StoreCreditNetworkDataSourceImpl> {

    /**
     * Construction fails with a Koin resolution error if either dependency cannot be found.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): StoreCreditNetworkDataSourceImpl =
        StoreCreditNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
