/*
 * Builds a Koin module that ties each local repository interface to the implementation class the
 * app gets when it asks for that interface. Each entry pairs singleOf with a constructor
 * reference, so Koin creates one instance on first request and fills every constructor parameter
 * from other definitions in the running container. The bind block then adds the interface as a
 * second key for that same instance. Nothing here opens a database or constructs an object on its
 * own. The module only takes effect once it is passed to Koin's startup together with the modules
 * that provide the constructors' dependencies. One service entry has no interface binding, and one
 * repository comes from outside the local package.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.NotificationHistoryRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.BOMLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.BusinessLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CashLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CreditLedgerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerActivityLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerSettingsLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExchangeLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExpenseLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExpensePolicyLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.FacetFlowLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.FeatureVisitLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.HistoryWindowLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.InventoryMovementLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PendingUploadsLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductBatchLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductSellingUnitLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductVariantLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RawMaterialLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RawMaterialUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReceiptBrandingLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RegularOrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RestockRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnApprovalRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RoleLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.StockAdjustmentRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.StockMovementLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.SupplierLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.SyncCursorLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.SyncRetryLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.UserLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.VariantAttributeTypeLocalRepositoryImpl
import com.garmenix.project.data.services.sqldelight.ProductConsumptionLocalPersistenceService
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.domain.repositories.sqldelight.BOMLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CheckoutLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.InventoryMovementLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PendingUploadsLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockMovementLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SyncCursorLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SyncRetryLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Registers every SQLDelight local repository implementation as a singleton
 * bound to its repository interface.
 */
val sqlDelightDataModule = module {
    // Resolving either UserLocalRepository or UserLocalRepositoryImpl returns the same single
    // instance, because bind registers the interface as a secondary type of this one definition
    // rather than creating a second definition. If a constructor parameter of the implementation
    // has no definition in any loaded module, the failure surfaces when this instance is first
    // requested, not when the module is loaded.
    singleOf(::UserLocalRepositoryImpl) { bind<UserLocalRepository>() }
    singleOf(::BusinessLocalRepositoryImpl) { bind<BusinessLocalRepository>() }
    singleOf(::RoleLocalRepositoryImpl) { bind<RoleLocalRepository>() }
    singleOf(::CustomerLocalRepositoryImpl) { bind<CustomerLocalRepository>() }
    singleOf(::CustomerSettingsLocalRepositoryImpl) { bind<CustomerSettingsLocalRepository>() }
    singleOf(::ExpensePolicyLocalRepositoryImpl) { bind<ExpensePolicyLocalRepository>() }
    singleOf(::HistoryWindowLocalRepositoryImpl) { bind<HistoryWindowLocalRepository>() }
    singleOf(::ReceiptBrandingLocalRepositoryImpl) { bind<ReceiptBrandingLocalRepository>() }
    singleOf(::CustomerActivityLocalRepositoryImpl) { bind<CustomerActivityLocalRepository>() }
    singleOf(::RegularOrderLocalRepositoryImpl) { bind<RegularOrderLocalRepository>() }
    singleOf(::ProductSellingUnitLocalRepositoryImpl) { bind<ProductSellingUnitLocalRepository>() }
    // Order within this block does not decide construction order, because Koin builds a singleton
    // only when something first asks for it. ProductSellingUnitLocalRepositoryImpl being listed
    // above ProductLocalRepositoryImpl therefore has no effect even if one needs the other, and
    // entries can be moved without changing behaviour.
    singleOf(::ProductLocalRepositoryImpl) { bind<ProductLocalRepository>() }
    singleOf(::RawMaterialLocalRepositoryImpl) { bind<RawMaterialLocalRepository>() }
    singleOf(::RawMaterialUpdateLocalRepositoryImpl) { bind<RawMaterialUpdateLocalRepository>() }
    singleOf(::ProductUpdateLocalRepositoryImpl) { bind<ProductUpdateLocalRepository>() }
    singleOf(::ProductBatchLocalRepositoryImpl) { bind<ProductBatchLocalRepository>() }
    singleOf(::BOMLocalRepositoryImpl) { bind<BOMLocalRepository>() }
    singleOf(::StockMovementLocalRepositoryImpl) { bind<StockMovementLocalRepository>() }
    singleOf(::InventoryMovementLocalRepositoryImpl) { bind<InventoryMovementLocalRepository>() }
    singleOf(::StockAdjustmentRequestLocalRepositoryImpl) { bind<StockAdjustmentRequestLocalRepository>() }
    singleOf(::FeatureVisitLocalRepositoryImpl) { bind<FeatureVisitLocalRepository>() }
    // Registered with no bind, so it can only be injected by its concrete class
    // ProductConsumptionLocalPersistenceService. A constructor that asks for an interface this
    // class implements would not be satisfied by this entry. Its package is
    // data.services.sqldelight, not the local repositories package the surrounding entries come
    // from.
    singleOf(::ProductConsumptionLocalPersistenceService)
    singleOf(::ExpenseLocalRepositoryImpl) { bind<ExpenseLocalRepository>() }
    singleOf(::CashLocalRepositoryImpl) { bind<CashLocalRepository>() }
    singleOf(::PendingUploadsLocalRepositoryImpl) { bind<PendingUploadsLocalRepository>() }
    singleOf(::OrderLocalRepositoryImpl) { bind<OrderLocalRepository>() }
    singleOf(::RestockRequestLocalRepositoryImpl) { bind<RestockRequestLocalRepository>() }
    singleOf(::SupplierLocalRepositoryImpl) { bind<SupplierLocalRepository>() }
    singleOf(::PaymentLocalRepositoryImpl) { bind<PaymentLocalRepository>() }
    singleOf(::CheckoutLocalRepositoryImpl) { bind<CheckoutLocalRepository>() }
    singleOf(::ReturnPolicyLocalRepositoryImpl) { bind<ReturnPolicyLocalRepository>() }
    // Because these are singletons, every consumer that resolves the sync cursor or sync retry
    // interface shares one instance until the Koin application is stopped. Any in-memory state
    // such an implementation holds is therefore shared across all of its callers.
    singleOf(::SyncCursorLocalRepositoryImpl) { bind<SyncCursorLocalRepository>() }
    singleOf(::SyncRetryLocalRepositoryImpl) { bind<SyncRetryLocalRepository>() }
    singleOf(::OrderReturnLocalRepositoryImpl) { bind<OrderReturnLocalRepository>() }
    singleOf(::ReturnApprovalRequestLocalRepositoryImpl) { bind<ReturnApprovalRequestLocalRepository>() }
    singleOf(::ExchangeLocalRepositoryImpl) { bind<ExchangeLocalRepository>() }
    singleOf(::CreditLedgerLocalRepositoryImpl) { bind<CreditLedgerLocalRepository>() }
    singleOf(::FacetFlowLocalRepositoryImpl) { bind<FacetFlowLocalRepository>() }
    // Unlike its neighbours, this implementation is imported from data.repositories, and its
    // interface comes from domain.repositories rather than the sqldelight subpackage. A search of
    // the local repositories package will not find it, even though it is registered in this module
    // alongside them.
    singleOf(::NotificationHistoryRepositoryImpl) { bind<NotificationHistoryRepository>() }
    singleOf(::ProductVariantLocalRepositoryImpl) { bind<ProductVariantLocalRepository>() }
    // To add a repository, append a line of this form with the implementation's constructor
    // reference and its interface type. Swapping the implementation behind an interface only needs
    // the constructor reference changed, since callers that resolve by interface never name the
    // concrete class.
    singleOf(::VariantAttributeTypeLocalRepositoryImpl) { bind<VariantAttributeTypeLocalRepository>() }
}
