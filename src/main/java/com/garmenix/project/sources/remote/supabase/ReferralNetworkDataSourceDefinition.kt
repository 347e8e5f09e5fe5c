/*
 * Produces a ReferralNetworkDataSourceImpl when Koin resolves it, pulling the SupabaseClient and
 * the SupabaseTokenInterceptor from the active scope.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Matches Koin's definition signature, so it can be registered wherever a definition lambda is
 * accepted.
 */
class ReferralNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, ReferralNetworkDataSourceImpl> {

    /**
     * If either dependency is missing from the scope chain, Koin throws instead of returning an
     * instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReferralNetworkDataSourceImpl =
        ReferralNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
