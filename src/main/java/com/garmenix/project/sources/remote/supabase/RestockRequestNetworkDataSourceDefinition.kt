package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object RestockRequestNetworkDataSourceDefinition : (Scope, ParametersHolder) -> RestockRequestNetworkDataSourceImpl {
    /**
     * The client and interceptor are both looked up in the scope; a missing definition for either
     * makes get throw before the data source is constructed.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RestockRequestNetworkDataSourceImpl =
        RestockRequestNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
