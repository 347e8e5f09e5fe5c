/*
 * Builds a BusinessStorageImpl from the SupabaseClient and SupabaseTokenInterceptor resolved in a
 * Koin scope, using the Scope-plus-parameters shape of a Koin definition.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BusinessStorageFactory : Function2<Scope, ParametersHolder, Any> {

    /**
     * Never reads params; each call returns a new instance, and scope.get throws if a dependency
     * is undefined.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = BusinessStorageImpl(
        supabase = scope.get(SupabaseClient::class),
        supabaseTokenInterceptor = scope.get(SupabaseTokenInterceptor::class)
    )

}
