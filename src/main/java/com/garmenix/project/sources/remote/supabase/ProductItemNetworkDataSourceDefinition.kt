package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client, token interceptor and image storage client in the scope.
object ProductItemNetworkDataSourceDefinition : (Scope, ParametersHolder) -> ProductItemNetworkDataSourceImpl {
    /**
     * Three lookups run left to right: client, interceptor, then image storage client. A missing
     * definition for any stops construction with an exception, and params is ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ProductItemNetworkDataSourceImpl =
        ProductItemNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>(),
            scope.get<ImageStorageApiClient>()
        )
}
