/*
 * Builds a SyncChangeFeedNetworkDataSourceImpl in Koin definition form, resolving only the
 * SupabaseClient from the scope.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.supabase.sync.SyncChangeFeedNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncChangeFeedNetworkDataSourceFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * No token interceptor is resolved or passed, unlike the sibling factories; parameters is
     * ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        SyncChangeFeedNetworkDataSourceImpl(
            supabase = scope.get(SupabaseClient::class)
        )
}
