/*
 * Builds a ProductSellingUnitNetworkDataSourceImpl by resolving SupabaseClient and
 * SupabaseTokenInterceptor from a Koin scope, taking the Scope and parameters a Koin definition
 * receives.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.product.ProductSellingUnitNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductSellingUnitNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {

    /**
     * Ignores params and constructs a new instance per call; scope.get throws when either type has
     * no definition in the scope.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = ProductSellingUnitNetworkDataSourceImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )

}
