/*
 * Builds a ProductVariantNetworkDataSourceImpl from the SupabaseClient and
 * SupabaseTokenInterceptor resolved in a Koin scope, in the shape of a Koin definition.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.product.ProductVariantNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductVariantNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {

    /**
     * params is unused; the concrete return type still satisfies the Any result of Function2, and
     * each call returns a fresh instance.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = ProductVariantNetworkDataSourceImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )

}
