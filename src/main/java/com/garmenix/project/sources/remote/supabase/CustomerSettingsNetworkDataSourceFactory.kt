/*
 * Builds a CustomerSettingsNetworkDataSourceImpl by resolving SupabaseClient and
 * SupabaseTokenInterceptor from the Koin scope it receives, in the form of a Koin definition.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerSettingsNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerSettingsNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each call creates a new instance; any caching depends on how this function is registered,
     * and params is never consulted.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        CustomerSettingsNetworkDataSourceImpl(
            supabase = scope.get(SupabaseClient::class),
            tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
        )
}
