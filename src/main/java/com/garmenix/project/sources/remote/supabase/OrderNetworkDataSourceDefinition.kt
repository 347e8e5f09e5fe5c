package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object OrderNetworkDataSourceDefinition : (Scope, ParametersHolder) -> OrderNetworkDataSourceImpl {
    /**
     * Arguments follow the constructor positions, client first and interceptor second; any
     * parameters supplied at injection time are ignored here.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): OrderNetworkDataSourceImpl =
        OrderNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
