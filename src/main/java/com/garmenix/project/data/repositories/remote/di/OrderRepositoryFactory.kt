package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.OrderRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Order Repository Factory: Creates the Order remote repository.
 */
val orderRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   OrderRepositoryImpl(
      orderNetworkDataSource = scope.get<OrderNetworkDataSource>(),
      paymentNetworkDataSource = scope.get<PaymentNetworkDataSource>()
   )
}
