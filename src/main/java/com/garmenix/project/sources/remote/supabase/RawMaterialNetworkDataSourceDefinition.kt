package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object RawMaterialNetworkDataSourceDefinition : (Scope, ParametersHolder) -> RawMaterialNetworkDataSourceImpl {
    /**
     * Nothing is read from params, so this source cannot be configured per injection; everything
     * it needs comes from definitions already in the scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RawMaterialNetworkDataSourceImpl =
        RawMaterialNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
