/*
 * Builds an ExpensePolicyNetworkDataSourceImpl for Koin. It resolves a SupabaseClient and a
 * SupabaseTokenInterceptor from the requesting scope and passes them to the constructor.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpensePolicyNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The Function2 shape matches Koin's definition type, so an instance can be registered where a
 * definition lambda would go.
 */
class ExpensePolicyNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, ExpensePolicyNetworkDataSourceImpl> {

    /**
     * Koin's get throws if either type has no reachable definition.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExpensePolicyNetworkDataSourceImpl =
        ExpensePolicyNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
