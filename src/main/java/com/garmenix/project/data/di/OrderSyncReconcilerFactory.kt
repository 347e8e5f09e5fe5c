/*
 * Builds the order sync reconciler by pulling six collaborators from the Koin scope: the local
 * order, payment and product repositories, the remote order and product repositories, and the
 * preference manager. Nothing here is cached or checked; the factory only resolves the
 * dependencies and calls the constructor.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin single definition: builds [OrderSyncReconciler] from local and remote repositories in the scope. */
class OrderSyncReconcilerFactory : Function2<Scope, ParametersHolder, OrderSyncReconciler> {
  /**
   * Each scope.get passes a null qualifier and null parameters, so Koin resolves the unqualified
   * definition of each type. The incoming ParametersHolder is ignored, and any type without a
   * definition makes this call fail with a Koin exception before the reconciler is created.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): OrderSyncReconciler = OrderSyncReconciler(scope.get<OrderLocalRepository>(null, null), scope.get<OrderRepository>(null, null), scope.get<PaymentLocalRepository>(null, null), scope.get<ProductLocalRepository>(null, null), scope.get<ProductRepository>(null, null), scope.get<AppPreferenceManager>(null, null))
}
