/*
 * Creates a ReturnApprovalNetworkDataSourceImpl for Koin by resolving the SupabaseClient and the
 * SupabaseTokenInterceptor from the requesting scope at the moment the instance is built.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements Function2 so Koin can call it like a definition lambda to produce the instance.
 */
class ReturnApprovalNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, ReturnApprovalNetworkDataSourceImpl> {

    /**
     * Each get resolves through the given scope. A missing definition makes Koin throw here.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReturnApprovalNetworkDataSourceImpl =
        ReturnApprovalNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
