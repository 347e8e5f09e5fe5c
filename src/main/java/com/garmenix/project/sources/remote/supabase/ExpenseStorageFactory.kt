/*
 * Builds an ExpenseStorageImpl from the scope's SupabaseClient, SupabaseTokenInterceptor and
 * ImageStorageApiClient, shaped as a Koin definition taking Scope and parameters.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorageImpl
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExpenseStorageFactory : Function2<Scope, ParametersHolder, Any> {

    /**
     * ImageStorageApiClient is an extra dependency beyond the client and interceptor, so the scope
     * must define all three or scope.get throws; params is unused.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = ExpenseStorageImpl(
        supabase = scope.get(SupabaseClient::class),
        tokenInterceptor = scope.get(SupabaseTokenInterceptor::class),
        imageStorageApiClient = scope.get(ImageStorageApiClient::class)
    )

}
