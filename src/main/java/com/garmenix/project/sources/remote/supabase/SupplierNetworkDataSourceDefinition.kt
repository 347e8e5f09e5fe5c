package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object SupplierNetworkDataSourceDefinition : (Scope, ParametersHolder) -> SupplierNetworkDataSourceImpl {
    /**
     * The client is resolved before the interceptor, so when both are missing the error concerns
     * the client. params goes unused.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SupplierNetworkDataSourceImpl =
        SupplierNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
