/*
 * Registers the app's remote data-access classes in a Koin dependency-injection container, pairing
 * each concrete implementation with the interface that callers ask for. A single module value
 * holds thirty-seven definitions, and each one has the same shape: a singleton built from the
 * class constructor, plus a secondary binding to its interface. Nothing here runs until a Koin
 * application loads the module. After that, the first request for any of these interfaces builds
 * one instance, and later requests in the same container get that same instance. The definitions
 * do not depend on one another's order within the block.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorage
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.cash.CashStorage
import com.garmenix.project.sources.remote.supabase.storage.cash.CashStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerSettingsNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerSettingsNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.RegularOrderNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.customer.RegularOrderNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpensePolicyNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpensePolicyNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorage
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.facet.FacetFlowStorage
import com.garmenix.project.sources.remote.supabase.storage.facet.FacetFlowStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureUsageNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureUsageNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorage
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.history.HistoryWindowNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.history.HistoryWindowNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.nudge.NudgeNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.nudge.NudgeNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductSellingUnitNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductSellingUnitNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductVariantNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductVariantNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialLedgerNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialLedgerNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnPolicyNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnPolicyNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.screenview.ScreenViewNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.screenview.ScreenViewNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.sync.SyncChangeFeedNetworkDataSource
import com.garmenix.project.sources.remote.supabase.sync.SyncChangeFeedNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.sync.SyncCursorNetworkDataSource
import com.garmenix.project.sources.remote.supabase.sync.SyncCursorNetworkDataSourceImpl

import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Koin's module builder only records definitions, so no class listed here is constructed while
 * this value is initialised. Each singleOf resolves constructor parameters by type from the whole
 * container. Every dependency of these implementation constructors must therefore be defined in
 * some module loaded into the same Koin application. If one is missing, resolving the interface
 * throws at the first request rather than at startup.
 */
val supabaseStorageModule = module {
    // singleOf with a constructor reference makes Koin call that constructor with get() for each
    // parameter. The bind block adds BusinessStorage as an extra type for the same definition, so
    // asking for either the interface or the implementation class returns one shared instance.
    singleOf(::BusinessStorageImpl) { bind<BusinessStorage>() }
    // Every line from here repeats the same pattern, so adding a data source means one import pair
    // and one line of this form. Leaving out the bind block would register the implementation only
    // under its concrete class, and callers requesting the interface would fail to resolve.
    singleOf(::UserNetworkDataSourceImpl) { bind<UserNetworkDataSource>() }
    singleOf(::RoleNetworkDataSourceImpl) { bind<RoleNetworkDataSource>() }
    // Orders, restock requests, suppliers and raw materials are independent definitions. Their
    // grouping is only visual, since Koin resolves each singleton on demand regardless of where it
    // sits in this block.
    singleOf(::OrderNetworkDataSourceImpl) { bind<OrderNetworkDataSource>() }
    singleOf(::RestockRequestNetworkDataSourceImpl) { bind<RestockRequestNetworkDataSource>() }
    singleOf(::SupplierNetworkDataSourceImpl) { bind<SupplierNetworkDataSource>() }
    singleOf(::RawMaterialNetworkDataSourceImpl) { bind<RawMaterialNetworkDataSource>() }
    singleOf(::RawMaterialLedgerNetworkDataSourceImpl) { bind<RawMaterialLedgerNetworkDataSource>() }
    // The product item, variant and selling unit sources, and the product updates and batch
    // sources further down, are five separate definitions. Each is bound only to its own
    // interface, so none can be resolved through another's type.
    singleOf(::ProductItemNetworkDataSourceImpl) { bind<ProductItemNetworkDataSource>() }
    singleOf(::ProductVariantNetworkDataSourceImpl) { bind<ProductVariantNetworkDataSource>() }
    singleOf(::ProductSellingUnitNetworkDataSourceImpl) { bind<ProductSellingUnitNetworkDataSource>() }
    singleOf(::PaymentNetworkDataSourceImpl) { bind<PaymentNetworkDataSource>() }
    // The sync cursor and change-feed sources are two singletons. Code that uses both receives the
    // same two instances on every resolution within one container, so any state they keep in
    // fields lives as long as that container.
    singleOf(::SyncCursorNetworkDataSourceImpl) { bind<SyncCursorNetworkDataSource>() }
    singleOf(::SyncChangeFeedNetworkDataSourceImpl) { bind<SyncChangeFeedNetworkDataSource>() }
    // Expense and cash storage follow the same pattern even though their interfaces use the
    // Storage suffix rather than NetworkDataSource. Koin binds by type, so the naming difference
    // has no effect on resolution.
    singleOf(::ExpenseStorageImpl) { bind<ExpenseStorage>() }
    singleOf(::CashStorageImpl) { bind<CashStorage>() }
    // Customer, customer settings, expense policy, history window, receipt branding and tip-state
    // sources are each a single singleton with one interface binding.
    singleOf(::CustomerNetworkDataSourceImpl) { bind<CustomerNetworkDataSource>() }
    singleOf(::CustomerSettingsNetworkDataSourceImpl) { bind<CustomerSettingsNetworkDataSource>() }
    singleOf(::ExpensePolicyNetworkDataSourceImpl) { bind<ExpensePolicyNetworkDataSource>() }
    singleOf(::HistoryWindowNetworkDataSourceImpl) { bind<HistoryWindowNetworkDataSource>() }
    singleOf(::ReceiptBrandingNetworkDataSourceImpl) { bind<ReceiptBrandingNetworkDataSource>() }
    singleOf(::UserTipStateNetworkDataSourceImpl) { bind<UserTipStateNetworkDataSource>() }
    singleOf(::RegularOrderNetworkDataSourceImpl) { bind<RegularOrderNetworkDataSource>() }
    // The three return-related sources and the store credit source are registered independently. A
    // class that needs several of them lists each interface as a constructor parameter, and Koin
    // supplies them one by one.
    singleOf(::OrderReturnNetworkDataSourceImpl) { bind<OrderReturnNetworkDataSource>() }
    singleOf(::ReturnApprovalNetworkDataSourceImpl) { bind<ReturnApprovalNetworkDataSource>() }
    singleOf(::StoreCreditNetworkDataSourceImpl) { bind<StoreCreditNetworkDataSource>() }
    singleOf(::ReferralNetworkDataSourceImpl) { bind<ReferralNetworkDataSource>() }
    singleOf(::TeamMembershipNetworkDataSourceImpl) { bind<TeamMembershipNetworkDataSource>() }
    singleOf(::DeviceSessionNetworkDataSourceImpl) { bind<DeviceSessionNetworkDataSource>() }
    singleOf(::ReturnPolicyNetworkDataSourceImpl) { bind<ReturnPolicyNetworkDataSource>() }
    // Feedback and facet-flow storage use the same constructor-plus-bind form, so they too are
    // created on first request and then reused.
    singleOf(::FeedbackStorageImpl) { bind<FeedbackStorage>() }
    singleOf(::FacetFlowStorageImpl) { bind<FacetFlowStorage>() }
    singleOf(::ProductUpdatesNetworkDataSourceImpl) { bind<ProductUpdatesNetworkDataSource>() }
    singleOf(::ProductBatchNetworkDataSourceImpl) { bind<ProductBatchNetworkDataSource>() }
    // The last three definitions, for nudges, screen views and feature usage, complete the list.
    // Any new data source added below must keep the bind block for its interface to be injectable
    // by that type.
    singleOf(::NudgeNetworkDataSourceImpl) { bind<NudgeNetworkDataSource>() }
    singleOf(::ScreenViewNetworkDataSourceImpl) { bind<ScreenViewNetworkDataSource>() }
    singleOf(::FeatureUsageNetworkDataSourceImpl) { bind<FeatureUsageNetworkDataSource>() }
}
