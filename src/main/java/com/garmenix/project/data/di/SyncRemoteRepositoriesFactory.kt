/*
 * Gathers fifteen remote repositories into one SyncRemoteRepositories object, which
 * RemoteCatalogIdsFactory then asks for as a single dependency. The factory resolves every
 * repository from the Koin scope at the moment it is invoked and hands them to the constructor in
 * one call. As a result, any graph that needs RemoteCatalogIds also needs each of these fifteen
 * types registered, even if the catalog code uses only some of them.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialLedgerRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.repositories.supabase.RestockRequestRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.SupplierRemoteRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductBatchRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductVariantsRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Koin single definition: builds [SyncRemoteRepositories] from the remote repositories in the scope. */
class SyncRemoteRepositoriesFactory : Function2<Scope, ParametersHolder, SyncRemoteRepositories> {
  /**
   * Arguments are passed positionally in this order: orders and payments, the four product
   * repositories, raw materials, facet flow, users, roles, expenses, business, restock requests,
   * suppliers, and the raw material ledger last. Every lookup uses a null qualifier and null
   * parameters. One unresolved type aborts the whole construction with a Koin exception, so no
   * partial bundle is produced.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): SyncRemoteRepositories = SyncRemoteRepositories(scope.get<OrderRepository>(null, null), scope.get<PaymentRepository>(null, null), scope.get<ProductRepository>(null, null), scope.get<ProductBatchRepository>(null, null), scope.get<ProductUpdatesRepository>(null, null), scope.get<ProductVariantsRepository>(null, null), scope.get<RawMaterialRepository>(null, null), scope.get<FacetFlowRepository>(null, null), scope.get<UserRepository>(null, null), scope.get<RoleRepository>(null, null), scope.get<ExpenseRepository>(null, null), scope.get<BusinessRepository>(null, null), scope.get<RestockRequestRepository>(null, null), scope.get<SupplierRemoteRepository>(null, null), scope.get<RawMaterialLedgerRepository>(null, null))
}
