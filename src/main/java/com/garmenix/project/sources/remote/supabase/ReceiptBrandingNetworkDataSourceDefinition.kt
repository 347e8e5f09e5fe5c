/*
 * Constructs a ReceiptBrandingNetworkDataSourceImpl for Koin from three scope lookups: the
 * SupabaseClient, the SupabaseTokenInterceptor and an ImageStorageApiClient. Unlike the
 * two-argument definitions, this one also needs the image storage client registered.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Its Function2 type lets it serve directly as a Koin definition.
 */
class ReceiptBrandingNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, ReceiptBrandingNetworkDataSourceImpl> {

    /**
     * The three dependencies are resolved in order, and Koin throws on the first one with no
     * definition. Their positions must match the constructor's parameter order.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReceiptBrandingNetworkDataSourceImpl =
        ReceiptBrandingNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>(),
            scope.get<ImageStorageApiClient>()
        )
}
