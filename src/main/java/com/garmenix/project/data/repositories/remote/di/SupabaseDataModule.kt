/*
 * Registers the remote repository implementations in a Koin module, pairing each domain repository
 * interface with exactly one concrete class. Every entry builds its class through a constructor
 * reference, so Koin fills each constructor parameter by looking it up among the definitions
 * loaded into the same Koin application. The bind call then makes that instance available under
 * the interface as well. All entries are singletons, so every consumer of a given repository
 * shares one instance for the life of the Koin application. Nothing here resolves until this
 * module is passed to the Koin start-up modules list alongside the modules that provide the
 * constructor dependencies.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.CashRepositoryImpl
import com.garmenix.project.data.repositories.remote.CustomerRepositoryImpl
import com.garmenix.project.data.repositories.remote.CustomerSettingsRepositoryImpl
import com.garmenix.project.data.repositories.remote.DeviceSessionRepositoryImpl
import com.garmenix.project.data.repositories.remote.ExpensePolicyRepositoryImpl
import com.garmenix.project.data.repositories.remote.ExpenseRepositoryImpl
import com.garmenix.project.data.repositories.remote.FacetFlowRepositoryImpl
import com.garmenix.project.data.repositories.remote.FeedbackRepositoryImpl
import com.garmenix.project.data.repositories.remote.HistoryWindowRepositoryImpl
import com.garmenix.project.data.repositories.remote.OrderRepositoryImpl
import com.garmenix.project.data.repositories.remote.OrderReturnRepositoryImpl
import com.garmenix.project.data.repositories.remote.PaymentRepositoryImpl
import com.garmenix.project.data.repositories.remote.RawMaterialLedgerRepositoryImpl
import com.garmenix.project.data.repositories.remote.RawMaterialRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReceiptBrandingRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReferralRepositoryImpl
import com.garmenix.project.data.repositories.remote.RegularOrderRepositoryImpl
import com.garmenix.project.data.repositories.remote.RestockRequestRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReturnApprovalRequestRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReturnPolicyRepositoryImpl
import com.garmenix.project.data.repositories.remote.RoleRepositoryImpl
import com.garmenix.project.data.repositories.remote.StoreCreditRepositoryImpl
import com.garmenix.project.data.repositories.remote.SupplierRemoteRepositoryImpl
import com.garmenix.project.data.repositories.remote.SyncChangeRepositoryImpl
import com.garmenix.project.data.repositories.remote.TeamMembershipRepositoryImpl
import com.garmenix.project.data.repositories.remote.TipStateRepositoryImpl
import com.garmenix.project.data.repositories.remote.UserRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductBatchRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductSellingUnitRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductUpdatesRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductVariantsRepositoryImpl
import com.garmenix.project.domain.repositories.FeedbackRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.CashRepository
import com.garmenix.project.domain.repositories.supabase.CustomerRepository
import com.garmenix.project.domain.repositories.supabase.CustomerSettingsRepository
import com.garmenix.project.domain.repositories.supabase.DeviceSessionRepository
import com.garmenix.project.domain.repositories.supabase.ExpensePolicyRepository
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.repositories.supabase.HistoryWindowRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialLedgerRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.repositories.supabase.RegularOrderRepository
import com.garmenix.project.domain.repositories.supabase.RestockRequestRepository
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import com.garmenix.project.domain.repositories.supabase.ReturnPolicyRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.repositories.supabase.SupplierRemoteRepository
import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.repositories.supabase.TeamMembershipRepository
import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductBatchRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductSellingUnitRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductVariantsRepository
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Declaring the module constructs nothing; each single is created the first time something
 * requests it. Resolution happens on demand, so the order of these lines does not decide
 * construction order. A repository whose constructor needs another repository from this list
 * resolves correctly wherever either entry sits.
 */
val supabaseDataModule = module {
    // The implementation class is the primary type of the definition and the interface is an extra
    // type on the same definition. Requesting BusinessRepository or BusinessRepositoryImpl
    // therefore returns the same single object. If a constructor parameter has no matching
    // definition in the loaded modules, Koin throws at the first lookup of this repository, not
    // when the module is loaded.
    singleOf(::BusinessRepositoryImpl) { bind<BusinessRepository>() }
    singleOf(::UserRepositoryImpl) { bind<UserRepository>() }
    singleOf(::RoleRepositoryImpl) { bind<RoleRepository>() }
    // The base product repository is registered here, while the four other product-related
    // interfaces come from the product subpackage further down. Each is its own singleton, so they
    // share state only through whatever dependencies Koin injects into all of them.
    singleOf(::ProductRepositoryImpl) { bind<ProductRepository>() }
    singleOf(::RawMaterialRepositoryImpl) { bind<RawMaterialRepository>() }
    singleOf(::RawMaterialLedgerRepositoryImpl) { bind<RawMaterialLedgerRepository>() }
    singleOf(::OrderRepositoryImpl) { bind<OrderRepository>() }
    singleOf(::RestockRequestRepositoryImpl) { bind<RestockRequestRepository>() }
    singleOf(::SupplierRemoteRepositoryImpl) { bind<SupplierRemoteRepository>() }
    singleOf(::PaymentRepositoryImpl) { bind<PaymentRepository>() }
    // Like every entry in this module, this singleton is shared, so any state held inside
    // SyncChangeRepositoryImpl is seen by every class that injects SyncChangeRepository.
    singleOf(::SyncChangeRepositoryImpl) { bind<SyncChangeRepository>() }
    singleOf(::ExpenseRepositoryImpl) { bind<ExpenseRepository>() }
    singleOf(::CashRepositoryImpl) { bind<CashRepository>() }
    singleOf(::CustomerRepositoryImpl) { bind<CustomerRepository>() }
    singleOf(::CustomerSettingsRepositoryImpl) { bind<CustomerSettingsRepository>() }
    singleOf(::ExpensePolicyRepositoryImpl) { bind<ExpensePolicyRepository>() }
    singleOf(::HistoryWindowRepositoryImpl) { bind<HistoryWindowRepository>() }
    singleOf(::ReceiptBrandingRepositoryImpl) { bind<ReceiptBrandingRepository>() }
    singleOf(::TipStateRepositoryImpl) { bind<TipStateRepository>() }
    singleOf(::RegularOrderRepositoryImpl) { bind<RegularOrderRepository>() }
    singleOf(::OrderReturnRepositoryImpl) { bind<OrderReturnRepository>() }
    singleOf(::ReturnApprovalRequestRepositoryImpl) { bind<ReturnApprovalRequestRepository>() }
    singleOf(::ReturnPolicyRepositoryImpl) { bind<ReturnPolicyRepository>() }
    // FeedbackRepository is imported from the domain.repositories package rather than its supabase
    // subpackage. The binding still hands consumers of that interface the implementation from the
    // remote package.
    singleOf(::FeedbackRepositoryImpl) { bind<FeedbackRepository>() }
    singleOf(::FacetFlowRepositoryImpl) { bind<FacetFlowRepository>() }

    // These four definitions use implementations and interfaces from the product subpackages. Each
    // interface maps to one class, so swapping an implementation only means changing the
    // constructor reference on its line.
    singleOf(::ProductUpdatesRepositoryImpl) { bind<ProductUpdatesRepository>() }
    singleOf(::ProductVariantsRepositoryImpl) { bind<ProductVariantsRepository>() }
    singleOf(::ProductSellingUnitRepositoryImpl) { bind<ProductSellingUnitRepository>() }
    singleOf(::ProductBatchRepositoryImpl) { bind<ProductBatchRepository>() }
    // Store credit, referral, team membership and device session repositories follow the same
    // pattern: one shared instance per interface, with constructor dependencies resolved when the
    // repository is first requested.
    singleOf(::StoreCreditRepositoryImpl) { bind<StoreCreditRepository>() }
    singleOf(::ReferralRepositoryImpl) { bind<ReferralRepository>() }
    singleOf(::TeamMembershipRepositoryImpl) { bind<TeamMembershipRepository>() }
    // To add a repository, import both its implementation and its interface and add one singleOf
    // line with a bind. Without the bind, lookups by the implementation class still work, but
    // injecting the interface fails with a missing-definition error.
    singleOf(::DeviceSessionRepositoryImpl) { bind<DeviceSessionRepository>() }
}
