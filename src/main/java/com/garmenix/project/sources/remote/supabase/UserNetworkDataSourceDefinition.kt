/*
 * Supplies Koin with a UserNetworkDataSourceImpl. It needs three scope lookups, the
 * SupabaseClient, the SupabaseTokenInterceptor and an ImageStorageApiClient, so the image storage
 * client must be registered alongside the Supabase pieces.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Its Function2 signature lets Koin use it in place of a definition lambda.
 */
class UserNetworkDataSourceDefinition :
    Function2<Scope, ParametersHolder, UserNetworkDataSourceImpl> {

    /**
     * The arguments follow the constructor's positional order of client, interceptor and image
     * storage client. Koin throws at the first unresolved one.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserNetworkDataSourceImpl =
        UserNetworkDataSourceImpl(
            scope.get<SupabaseClient>(),
            scope.get<SupabaseTokenInterceptor>(),
            scope.get<ImageStorageApiClient>()
        )
}
