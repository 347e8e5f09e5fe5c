/*
 * Builds a CustomerNetworkDataSourceImpl from the SupabaseClient and SupabaseTokenInterceptor
 * resolved in a Koin scope, in Koin's definition shape.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The return type narrows Any to the concrete implementation; params is ignored, and a missing
     * dependency makes scope.get throw.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = CustomerNetworkDataSourceImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )
}
