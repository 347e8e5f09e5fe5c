/*
 * Builds a PaymentNetworkDataSourceImpl from the SupabaseClient and SupabaseTokenInterceptor found
 * in a Koin scope, using Koin's definition signature.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PaymentNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Dependencies come only from the scope, never from params; each invocation yields a separate
     * instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = PaymentNetworkDataSourceImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )
}
