/*
 * Produces a UserTipStateNetworkDataSourceImpl for Koin, resolving the SupabaseClient and the
 * SupabaseTokenInterceptor from the calling scope at resolution time.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Matches Koin's definition type through Function2, so it can be registered directly.
 */
class UserTipStateNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, UserTipStateNetworkDataSourceImpl> {

    /**
     * Both gets must resolve, or Koin throws before the data source is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserTipStateNetworkDataSourceImpl =
        UserTipStateNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
