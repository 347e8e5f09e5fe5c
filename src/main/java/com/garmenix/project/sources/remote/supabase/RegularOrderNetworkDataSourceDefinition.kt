/*
 * Wires a RegularOrderNetworkDataSourceImpl for Koin. It retrieves the SupabaseClient and the
 * SupabaseTokenInterceptor from the scope passed to invoke and forwards them to the constructor.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.customer.RegularOrderNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Works as a Koin definition through its Function2 signature over Scope and ParametersHolder.
 */
class RegularOrderNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, RegularOrderNetworkDataSourceImpl> {

    /**
     * Client first and interceptor second, matching the constructor's positional parameters. Koin
     * throws if either is unregistered.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): RegularOrderNetworkDataSourceImpl =
        RegularOrderNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
