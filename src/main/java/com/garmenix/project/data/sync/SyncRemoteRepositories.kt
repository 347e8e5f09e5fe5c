package com.garmenix.project.data.sync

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

/**
 * Remote (Supabase) repository set used by the sync engine.
 */
class SyncRemoteRepositories(
    val orderRemote: OrderRepository,
    val paymentRemote: PaymentRepository,
    val productRemote: ProductRepository,
    val productBatchRemote: ProductBatchRepository,
    val productUpdatesRemote: ProductUpdatesRepository,
    val productVariantsRemote: ProductVariantsRepository,
    val rawMaterialRemote: RawMaterialRepository,
    val facetFlowRemote: FacetFlowRepository,
    val userRemote: UserRepository,
    val roleRemote: RoleRepository,
    val expenseRemote: ExpenseRepository,
    val businessRemote: BusinessRepository,
    val restockRequestRemote: RestockRequestRepository,
    val supplierRemote: SupplierRemoteRepository,
    val rawMaterialLedgerRemote: RawMaterialLedgerRepository
)
