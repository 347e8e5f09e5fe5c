/*
 * Builds a CashStorageImpl from the scope's SupabaseClient and SupabaseTokenInterceptor, matching
 * the Koin definition signature of Scope plus parameters.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.cash.CashStorageImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CashStorageFactory : Function2<Scope, ParametersHolder, Any> {

    /**
     * The interceptor is passed as tokenInterceptor here; params goes unused and every call
     * creates a fresh instance.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = CashStorageImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )

}
