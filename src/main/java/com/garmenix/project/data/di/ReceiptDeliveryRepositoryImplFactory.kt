/*
 * Produces a ReceiptDeliveryRepositoryImpl for Koin, backed by the ReceiptEmailApiClient that the
 * supplied scope resolves.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.ReceiptDeliveryRepositoryImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ReceiptEmailApiClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReceiptDeliveryRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Resolution throws if no ReceiptEmailApiClient definition is reachable from this scope.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = ReceiptDeliveryRepositoryImpl(
        scope.get<ReceiptEmailApiClient>(),
    )
}
