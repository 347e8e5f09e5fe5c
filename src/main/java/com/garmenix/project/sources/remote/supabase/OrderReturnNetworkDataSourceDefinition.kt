/*
 * Supplies Koin with an OrderReturnNetworkDataSourceImpl. It looks up the SupabaseClient and the
 * SupabaseTokenInterceptor in the calling scope at resolution time rather than at registration.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Acts as a Koin definition because its type matches Scope plus ParametersHolder returning the
 * instance.
 */
class OrderReturnNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, OrderReturnNetworkDataSourceImpl> {

    /**
     * Both lookups must succeed, or Koin throws before construction.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): OrderReturnNetworkDataSourceImpl =
        OrderReturnNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
