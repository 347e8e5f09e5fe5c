package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureUsageNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object FeatureUsageNetworkDataSourceDefinition : (Scope, ParametersHolder) -> FeatureUsageNetworkDataSourceImpl {
    /**
     * params is never read, so values passed at injection time are dropped; both dependencies must
     * be resolvable from the scope or get throws.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): FeatureUsageNetworkDataSourceImpl =
        FeatureUsageNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
