package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialLedgerNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Single definition: builds the data source from the Supabase client and token interceptor in the scope.
object RawMaterialLedgerNetworkDataSourceDefinition : (Scope, ParametersHolder) -> RawMaterialLedgerNetworkDataSourceImpl {
    /**
     * These are the same two lookups as the other data source definitions; any change to the
     * constructor's parameter order or types must be matched here.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RawMaterialLedgerNetworkDataSourceImpl =
        RawMaterialLedgerNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>()
        )
}
