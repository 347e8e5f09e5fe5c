/*
 * Builds a SyncCursorNetworkDataSourceImpl from the SupabaseClient and SupabaseTokenInterceptor
 * held in a Koin scope, using the Scope-plus-parameters definition signature.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.sync.SyncCursorNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncCursorNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Unlike the change-feed factory beside it, this one also supplies the token interceptor;
     * parameters is never read and each call creates a new instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        SyncCursorNetworkDataSourceImpl(
            supabase = scope.get(SupabaseClient::class),
            tokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
        )
}
