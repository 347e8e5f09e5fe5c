/*
 * Creates a HistoryWindowNetworkDataSourceImpl on demand from Koin. It fetches the SupabaseClient
 * and the SupabaseTokenInterceptor from the scope handed to invoke.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.history.HistoryWindowNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Being internal, this definition can only be referenced by modules declared inside the same
 * Kotlin module.
 */
internal class HistoryWindowNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, HistoryWindowNetworkDataSourceImpl> {

    /**
     * Arguments are positional, so the client must stay first and the interceptor second.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): HistoryWindowNetworkDataSourceImpl =
        HistoryWindowNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
