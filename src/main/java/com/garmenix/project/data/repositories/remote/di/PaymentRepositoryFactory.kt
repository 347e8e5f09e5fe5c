/*
 * Koin definition that constructs a PaymentRepositoryImpl, passing the PaymentNetworkDataSource
 * from the requesting scope as its single positional argument.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.PaymentRepositoryImpl
import org.koin.core.parameter.ParametersHolder

internal val paymentRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    PaymentRepositoryImpl(
        scope.get<com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSource>()
    )
}
