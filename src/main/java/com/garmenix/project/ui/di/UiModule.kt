/*
 * Builds the Koin module for the UI layer and fills it with every screen model and UI-layer
 * service definition. registerUiBindings registers each entry as a single, which keeps one
 * instance per Koin container, or as a factory, which builds a new instance on every resolution.
 * Most entries construct a factory class and invoke it with the resolving Scope and the call's
 * ParametersHolder, then cast the result to the concrete class. The private helpers run inside
 * withOptions blocks and add an interface to the definition's secondary types, so a single
 * registered under its Impl class can also be fetched by that interface. Singles and factories are
 * built lazily when first requested, so the registration order does not have to follow dependency
 * order.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreenModel
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.usecases.CategoryUseCaseImpl
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCaseImpl
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.usecases.CustomerSummaryUseCaseImpl
import com.garmenix.project.domain.usecases.DateRangeUseCase
import com.garmenix.project.domain.usecases.DateRangeUseCaseImpl
import com.garmenix.project.domain.usecases.FeatureTipUseCase
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.usecases.InstantManagerUseCase
import com.garmenix.project.domain.usecases.InstantManagerUseCaseImpl
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.domain.usecases.OrderQueryUseCaseImpl
import com.garmenix.project.domain.usecases.OrderReturnDataUseCase
import com.garmenix.project.domain.usecases.OrderReturnDataUseCaseImpl
import com.garmenix.project.domain.usecases.PendingApprovalsUseCase
import com.garmenix.project.domain.usecases.PendingApprovalsUseCaseImpl
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCase
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCaseImpl
import com.garmenix.project.domain.usecases.RestockDocumentBrandingUseCase
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCase
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCaseImpl
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCase
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCaseImpl
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCaseImpl
import com.garmenix.project.domain.usecases.StockTrackerDataUseCase
import com.garmenix.project.domain.usecases.StockTrackerDataUseCaseImpl
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheck
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheckImpl
import com.garmenix.project.ui.review.AppReviewPolicy
import com.garmenix.project.ui.review.AppReviewPolicyImpl
import com.garmenix.project.ui.screens.accounts.AccountsAnalyticsUseCase
import com.garmenix.project.ui.screens.accounts.AccountsAnalyticsUseCaseImpl
import com.garmenix.project.ui.screens.accounts.AccountsInsightsCalculator
import com.garmenix.project.ui.screens.accounts.AccountsInsightsCalculatorImpl
import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilter
import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilterImpl
import com.garmenix.project.ui.screens.accounts.AccountsPeriodSeriesCalculator
import com.garmenix.project.ui.screens.accounts.AccountsPeriodSeriesCalculatorImpl
import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculator
import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculatorImpl
import com.garmenix.project.ui.screens.accounts.AccountsScreenModel
import com.garmenix.project.ui.screens.admin.AdminDashboardScreenModel
import com.garmenix.project.ui.screens.admin.AdminFeatureUsageScreenModel
import com.garmenix.project.ui.screens.admin.AdminNudgeScreenModel
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import com.garmenix.project.ui.screens.approvals.ApprovalsScreenModel
import com.garmenix.project.ui.screens.authentication.AuthSettingsGateway
import com.garmenix.project.ui.screens.authentication.AuthSettingsGatewayImpl
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporter
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporterImpl
import com.garmenix.project.ui.screens.authentication.SessionDataWiper
import com.garmenix.project.ui.screens.authentication.SessionDataWiperImpl
import com.garmenix.project.ui.screens.authentication.SessionTimeoutMonitor
import com.garmenix.project.ui.screens.authentication.SessionTimeoutMonitorImpl
import com.garmenix.project.ui.screens.authentication.SignedInReporter
import com.garmenix.project.ui.screens.authentication.SignedInReporterImpl
import com.garmenix.project.ui.screens.business.BusinessDefaultServiceSeeder
import com.garmenix.project.ui.screens.business.BusinessDefaultServiceSeederImpl
import com.garmenix.project.ui.screens.business.BusinessFetchGateway
import com.garmenix.project.ui.screens.business.BusinessFetchGatewayImpl
import com.garmenix.project.ui.screens.business.BusinessMutationUseCase
import com.garmenix.project.ui.screens.business.BusinessMutationUseCaseImpl
import com.garmenix.project.ui.screens.catalog.CatalogInventoryRestorer
import com.garmenix.project.ui.screens.catalog.CatalogInventoryRestorerImpl
import com.garmenix.project.ui.screens.catalog.CatalogOrderHydrator
import com.garmenix.project.ui.screens.catalog.CatalogOrderHydratorImpl
import com.garmenix.project.ui.screens.catalog.CatalogOrdersObserver
import com.garmenix.project.ui.screens.catalog.CatalogOrdersObserverImpl
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.CheckoutDiscountBuilder
import com.garmenix.project.ui.screens.composables.dialogs.payment.CheckoutDiscountBuilderImpl
import com.garmenix.project.ui.screens.composables.dialogs.payment.MpesaPaymentDraftGateway
import com.garmenix.project.ui.screens.composables.dialogs.payment.MpesaPaymentDraftGatewayImpl
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.customers.CustomersScreenModel
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.dashboard.DashboardScreenModel
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.feedback.FeedbackScreenModel
import com.garmenix.project.ui.screens.helptips.HelpTipsScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowCategoryFetcher
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowCategoryFetcherImpl
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowMutationUseCase
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowMutationUseCaseImpl
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowObserver
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowObserverImpl
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductFetchGateway
import com.garmenix.project.ui.screens.inventory.product.ProductFetchGatewayImpl
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCaseImpl
import com.garmenix.project.ui.screens.inventory.product.ProductObserver
import com.garmenix.project.ui.screens.inventory.product.ProductObserverImpl
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSync
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSyncImpl
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductSellingUnitEditor
import com.garmenix.project.ui.screens.inventory.product.ProductSellingUnitEditorImpl
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialMutationUseCase
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialMutationUseCaseImpl
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialObserver
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialObserverImpl
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialProductMirrorSync
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialProductMirrorSyncImpl
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockPreviewScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockReceivingScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockRequestListScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.movements.MovementsScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.orders.OrderRealtimeObserver
import com.garmenix.project.ui.screens.orders.OrderRealtimeObserverImpl
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.screens.orders.returns.OrderReturnScreenModel
import com.garmenix.project.ui.screens.productinsights.ProductInsightsScreenModel
import com.garmenix.project.ui.screens.profile.NotificationSettingsScreenModel
import com.garmenix.project.ui.screens.profile.NotificationsScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.profile.devices.DevicesScreenModel
import com.garmenix.project.ui.screens.profile.referral.ReferralScreenModel
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreenModel
import com.garmenix.project.ui.screens.storecredit.StoreCreditScreenModel
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel
import com.garmenix.project.ui.screens.team.TeamScreenModel
import com.garmenix.project.ui.screens.updates.UpdateScreenModel
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTracker
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTrackerImpl
import com.garmenix.project.ui.screens.user.UserIdentityHydrator
import com.garmenix.project.ui.screens.user.UserIdentityHydratorImpl
import com.garmenix.project.ui.screens.user.UserMutationUseCase
import com.garmenix.project.ui.screens.user.UserMutationUseCaseImpl
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.TabStackResetRouter
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.withOptions
import org.koin.dsl.module

// Koin module for the UI layer.
val uiModule: Module = module { registerUiBindings(this) }

// Each helper adds one extra type under which a singleOf definition can be resolved.
private fun BeanDefinition<*>.bindInstantManager() {
    // Adds InstantManagerUseCase to the definition's secondary types. The receiver is
    // BeanDefinition<*>, so unlike the bind<T>() helpers further down, the compiler does not check
    // that the definition's own type implements the interface. It is applied to the
    // InstantManagerUseCaseImpl single, after which get<InstantManagerUseCase>() returns that same
    // instance.
    secondaryTypes += InstantManagerUseCase::class
}

/**
 * Applied to the CategoryUseCaseImpl single, so every consumer that asks for CategoryUseCase
 * receives the one instance built on first resolution.
 */
private fun BeanDefinition<*>.bindCategory() {
    secondaryTypes += CategoryUseCase::class
}

/**
 * Applied to the DateRangeUseCaseImpl single; a caller resolving DateRangeUseCase and one
 * resolving DateRangeUseCaseImpl get the same object.
 */
private fun BeanDefinition<*>.bindDateRange() {
    secondaryTypes += DateRangeUseCase::class
}

/**
 * Applied to the CheckoutStockCheckImpl single. Adding the interface from the checkoutstock
 * subpackage is what lets get<CheckoutStockCheck>() find a definition instead of failing with
 * Koin's no-definition error.
 */
private fun BeanDefinition<*>.bindCheckoutStockCheck() {
    secondaryTypes += CheckoutStockCheck::class
}

/**
 * Applied to the CheckoutInventoryUseCaseImpl single. Only the primary type and the types added
 * here are lookup keys, so a consumer that declares some other supertype of the implementation
 * would not resolve.
 */
private fun BeanDefinition<*>.bindCheckoutInventory() {
    secondaryTypes += CheckoutInventoryUseCase::class
}

/**
 * Applied to the AccountsOrderExpenseFilterImpl single. It is one of five accounts services
 * registered as shared singles, while AccountsScreenModel itself is a factory.
 */
private fun BeanDefinition<*>.bindAccountsOrderExpenseFilter() {
    secondaryTypes += AccountsOrderExpenseFilter::class
}

/**
 * Applied to the AccountsPeriodSeriesCalculatorImpl single.
 */
private fun BeanDefinition<*>.bindAccountsPeriodSeries() {
    secondaryTypes += AccountsPeriodSeriesCalculator::class
}

/**
 * Applied to the AccountsProfitMetricsCalculatorImpl single.
 */
private fun BeanDefinition<*>.bindAccountsProfitMetrics() {
    secondaryTypes += AccountsProfitMetricsCalculator::class
}

/**
 * Applied to the AccountsInsightsCalculatorImpl single.
 */
private fun BeanDefinition<*>.bindAccountsInsights() {
    secondaryTypes += AccountsInsightsCalculator::class
}

/**
 * Applied to the AccountsAnalyticsUseCaseImpl single, whose definition is the first of the
 * factory-built entries in registerUiBindings.
 */
private fun BeanDefinition<*>.bindAccountsAnalytics() {
    secondaryTypes += AccountsAnalyticsUseCase::class
}

/**
 * Applied to the OrderQueryUseCaseImpl single. Any module loaded into the same Koin container can
 * then resolve it by the domain.usecases interface.
 */
private fun BeanDefinition<*>.bindOrderQuery() {
    secondaryTypes += OrderQueryUseCase::class
}

/**
 * Applied to the ProductInsightsDataUseCaseImpl single. ProductInsightsScreenModel is a separate
 * factory, so each insights screen gets a new model.
 */
private fun BeanDefinition<*>.bindProductInsights() {
    secondaryTypes += ProductInsightsDataUseCase::class
}

/**
 * Applied to the StockTrackerDataUseCaseImpl single, which is shared, while
 * StockTrackerScreenModel is built fresh per resolution.
 */
private fun BeanDefinition<*>.bindStockTracker() {
    secondaryTypes += StockTrackerDataUseCase::class
}

/**
 * Applied to the CustomerSummaryUseCaseImpl single.
 */
private fun BeanDefinition<*>.bindCustomerSummary() {
    secondaryTypes += CustomerSummaryUseCase::class
}

/**
 * Applied to the OrderReturnDataUseCaseImpl single. The OrderReturnScreenModel factory is
 * registered separately.
 */
private fun BeanDefinition<*>.bindOrderReturnData() {
    secondaryTypes += OrderReturnDataUseCase::class
}

/**
 * Applied to the ReturnPolicyDataUseCaseImpl single.
 */
private fun BeanDefinition<*>.bindReturnPolicy() {
    secondaryTypes += ReturnPolicyDataUseCase::class
}

/**
 * Applied to the StockAdjustmentDecisionUseCaseImpl single. StockAdjustmentScreenModel remains a
 * factory.
 */
private fun BeanDefinition<*>.bindStockAdjustmentDecision() {
    secondaryTypes += StockAdjustmentDecisionUseCase::class
}

/**
 * Applied to the ReturnApprovalDecisionUseCaseImpl single.
 */
private fun BeanDefinition<*>.bindReturnApprovalDecision() {
    secondaryTypes += ReturnApprovalDecisionUseCase::class
}

/**
 * Applied to the PendingApprovalsUseCaseImpl single. ApprovalsScreenModel is registered as a
 * factory.
 */
private fun BeanDefinition<*>.bindPendingApprovals() {
    secondaryTypes += PendingApprovalsUseCase::class
}

/**
 * Applied to the OrderRealtimeObserverImpl single, so every resolver of OrderRealtimeObserver
 * shares one observer instance rather than each getting its own.
 */
private fun BeanDefinition<*>.bindOrderRealtimeObserver() {
    secondaryTypes += OrderRealtimeObserver::class
}

/**
 * Applied to the RawMaterialProductMirrorSyncImpl single. Its counterpart,
 * ProductRawMaterialMirrorSync, uses the typed bind<T>() form below; both styles end with the
 * interface in the secondary types.
 */
private fun BeanDefinition<*>.bindRawMaterialProductMirrorSync() {
    secondaryTypes += RawMaterialProductMirrorSync::class
}

/**
 * Applied to the RawMaterialMutationUseCaseImpl single.
 */
private fun BeanDefinition<*>.bindRawMaterialMutation() {
    secondaryTypes += RawMaterialMutationUseCase::class
}

/**
 * Applied to the RawMaterialObserverImpl single.
 */
private fun BeanDefinition<*>.bindRawMaterialObserver() {
    secondaryTypes += RawMaterialObserver::class
}

/**
 * Applied to the FacetFlowMutationUseCaseImpl single. The other two FacetFlow services use typed
 * helpers instead.
 */
private fun BeanDefinition<*>.bindFacetFlowMutation() {
    secondaryTypes += FacetFlowMutationUseCase::class
}

/**
 * Registers every screen model and UI-layer service through its ui/di factory. Services with a
 * bind helper are singles that also resolve as their interface; the rest are factories, so each
 * screen gets a fresh model. The signed-in session's models (authentication, user, business) are one
 * instance for every screen: AuthenticationScreenModel resets the user and business models it is
 * handed, and a business or operator switch made on one screen must reach the shell.
 */
fun registerUiBindings(module: Module) {
    // The two models that have no ui/di factory are built from their constructors.
    module.singleOf(::BusinessScreenModel)
    // factoryOf resolves each constructor parameter from the container and builds a new
    // CatalogScreenModel on every resolution. By contrast, singleOf just above keeps the first
    // BusinessScreenModel it builds.
    module.factoryOf(::CatalogScreenModel)
    // One router for the whole shell, so a reset requested anywhere reaches the tab's navigator.
    module.single { TabStackResetRouter() }
    // This is a no-argument single with no secondary type. It resolves only as
    // AccessManagerUseCase, and one instance lives for the container's lifetime.
    module.single { AccessManagerUseCase() }
    // Inside the lambda, this is the resolving Scope and it is the ParametersHolder of the get
    // call that triggered creation. Because this is a single, only the first call's parameters
    // ever reach the factory; later parameters are ignored once the instance is cached. The as
    // cast throws ClassCastException if the factory returns anything other than
    // AccountsAnalyticsUseCaseImpl. withOptions then adds AccountsAnalyticsUseCase as a second
    // lookup type.
    module.single { AccountsAnalyticsUseCaseFactory()(this, it) as AccountsAnalyticsUseCaseImpl } withOptions { bindAccountsAnalytics() }
    // The accounts calculators are singles, so any consumer resolving one of them receives the
    // same instance, and state a calculator keeps is visible to all of those consumers.
    module.single { AccountsInsightsCalculatorFactory()(this, it) as AccountsInsightsCalculatorImpl } withOptions { bindAccountsInsights() }
    module.single { AccountsOrderExpenseFilterFactory()(this, it) as AccountsOrderExpenseFilterImpl } withOptions { bindAccountsOrderExpenseFilter() }
    module.single { AccountsPeriodSeriesCalculatorFactory()(this, it) as AccountsPeriodSeriesCalculatorImpl } withOptions { bindAccountsPeriodSeries() }
    module.single { AccountsProfitMetricsCalculatorFactory()(this, it) as AccountsProfitMetricsCalculatorImpl } withOptions { bindAccountsProfitMetrics() }
    // As a factory, every get builds a new AccountsScreenModel through its factory class, so two
    // screens never share one. Parameters passed to get reach the factory as it on each call.
    module.factory { AccountsScreenModelFactory()(this, it) as AccountsScreenModel }
    // The three admin screen models are factories. Any state they need to share travels through
    // the GrowthConsoleIntentRouter single registered just after them.
    module.factory { AdminDashboardScreenModelFactory()(this, it) as AdminDashboardScreenModel }
    module.factory { AdminFeatureUsageScreenModelFactory()(this, it) as AdminFeatureUsageScreenModel }
    module.factory { AdminNudgeScreenModelFactory()(this, it) as AdminNudgeScreenModel }
    // One router for the Growth Console, so a nudge asked for on the adoption screen reaches the dashboard.
    module.single { GrowthConsoleIntentRouter() }
    // bindAppReviewPolicy takes BeanDefinition<out AppReviewPolicy>, so this line compiles only
    // while AppReviewPolicyImpl is a subtype of AppReviewPolicy.
    module.single { AppReviewPolicyImplFactory()(this, it) as AppReviewPolicyImpl } withOptions { bindAppReviewPolicy() }
    module.factory { ApprovalsScreenModelFactory()(this, it) as ApprovalsScreenModel }
    // This single is bound by its interface through a typed helper, so callers may resolve it as
    // either AuthSettingsGateway or AuthSettingsGatewayImpl.
    module.single { AuthSettingsGatewayFactory()(this, it) as AuthSettingsGatewayImpl } withOptions { bindAuthSettingsGateway() }
    // This single has no secondary type, so it resolves only as AuthenticationScreenModel. The
    // instance built on first resolution is kept for the container's lifetime.
    module.single { AuthenticationScreenModelFactory()(this, it) as AuthenticationScreenModel }
    // Registered as a factory under its own type, so each resolution builds a new enabler and no
    // interface is bound.
    module.factory { BiometricUnlockEnablerFactory()(this, it) as BiometricUnlockEnabler }
    // The three business services are singles bound by their interfaces through typed helpers.
    // Each is reachable by either its interface or its Impl class.
    module.single { BusinessDefaultServiceSeederFactory()(this, it) as BusinessDefaultServiceSeederImpl } withOptions { bindBusinessDefaultServiceSeeder() }
    module.single { BusinessFetchGatewayFactory()(this, it) as BusinessFetchGatewayImpl } withOptions { bindBusinessFetchGateway() }
    module.single { BusinessMutationUseCaseFactory()(this, it) as BusinessMutationUseCaseImpl } withOptions { bindBusinessMutationUseCase() }
    // The three catalog services follow the same single-plus-typed-bind shape. CatalogScreenModel
    // and CatalogRegularOrdersScreenModel are factories that can resolve them by interface.
    module.single { CatalogInventoryRestorerImplFactory()(this, it) as CatalogInventoryRestorerImpl } withOptions { bindCatalogInventoryRestorer() }
    module.single { CatalogOrderHydratorImplFactory()(this, it) as CatalogOrderHydratorImpl } withOptions { bindCatalogOrderHydrator() }
    module.single { CatalogOrdersObserverImplFactory()(this, it) as CatalogOrdersObserverImpl } withOptions { bindCatalogOrdersObserver() }
    module.factory { CatalogRegularOrdersScreenModelFactory()(this, it) as CatalogRegularOrdersScreenModel }
    module.single { CategoryUseCaseImplFactory()(this, it) as CategoryUseCaseImpl } withOptions { bindCategory() }
    // This single is used from the payment dialog package alongside MpesaPaymentDraftGateway.
    // PaymentScreenModel itself is a factory.
    module.single { CheckoutDiscountBuilderImplFactory()(this, it) as CheckoutDiscountBuilderImpl } withOptions { bindCheckoutDiscountBuilder() }
    // CheckoutInventoryUseCase and CheckoutStockCheck are bound by the untyped helpers, so
    // changing the implementation class here would still compile even if it stopped implementing
    // the interface.
    module.single { CheckoutInventoryUseCaseFactory()(this, it) as CheckoutInventoryUseCaseImpl } withOptions { bindCheckoutInventory() }
    module.single { CheckoutStockCheckImplFactory()(this, it) as CheckoutStockCheckImpl } withOptions { bindCheckoutStockCheck() }
    module.factory { CustomerPickerScreenModelFactory()(this, it) as CustomerPickerScreenModel }
    module.factory { CustomerProfileScreenModelFactory()(this, it) as CustomerProfileScreenModel }
    module.factory { CustomerSettingsScreenModelFactory()(this, it) as CustomerSettingsScreenModel }
    // This shared single sits next to three customer-related factories: CustomersScreenModel,
    // CustomerProfileScreenModel and DashboardCustomersScreenModel.
    module.single { CustomerSummaryUseCaseFactory()(this, it) as CustomerSummaryUseCaseImpl } withOptions { bindCustomerSummary() }
    module.factory { CustomersScreenModelFactory()(this, it) as CustomersScreenModel }
    module.factory { DashboardCustomersScreenModelFactory()(this, it) as DashboardCustomersScreenModel }
    module.factory { DashboardScreenModelFactory()(this, it) as DashboardScreenModel }
    module.single { DateRangeUseCaseFactory()(this, it) as DateRangeUseCaseImpl } withOptions { bindDateRange() }
    // This single is bound through a typed helper, and it is one of four authentication services
    // kept as singles.
    module.single { DeviceSessionReporterImplFactory()(this, it) as DeviceSessionReporterImpl } withOptions { bindDeviceSessionReporter() }
    module.factory { DevicesScreenModelFactory()(this, it) as DevicesScreenModel }
    // As a factory, each resolution creates a new ExchangeCreditKeeper, so nothing it holds is
    // shared between two places that resolve it.
    module.factory { ExchangeCreditKeeperFactory()(this, it) as ExchangeCreditKeeper }
    module.factory { ExpenseScreenModelFactory()(this, it) as ExpenseScreenModel }
    // Two FacetFlow services use typed bind helpers and one uses the untyped
    // bindFacetFlowMutation; all three end up resolvable by their interfaces.
    module.single { FacetFlowCategoryFetcherFactory()(this, it) as FacetFlowCategoryFetcherImpl } withOptions { bindFacetFlowCategoryFetcher() }
    module.single { FacetFlowMutationUseCaseImplFactory()(this, it) as FacetFlowMutationUseCaseImpl } withOptions { bindFacetFlowMutation() }
    module.single { FacetFlowObserverFactory()(this, it) as FacetFlowObserverImpl } withOptions { bindFacetFlowObserver() }
    module.factory { FacetFlowScreenModelFactory()(this, it) as FacetFlowScreenModel }
    // FeatureTipUseCase is the primary type of this definition, so no bind helper is needed to
    // resolve it by that name. Being a factory, each resolution builds a new one.
    module.factory { FeatureTipUseCaseFactory()(this, it) as FeatureTipUseCase }
    module.factory { FeedbackScreenModelFactory()(this, it) as FeedbackScreenModel }
    // This has the same shape as the entry above: the use-case type itself is the primary type,
    // and a fresh instance is built per resolution.
    module.factory { FieldValidationUseCaseFactory()(this, it) as FieldValidationUseCase }
    module.factory { HelpTipsScreenModelFactory()(this, it) as HelpTipsScreenModel }
    // The cast targets InstantManagerUseCaseImpl, and the untyped bindInstantManager adds the
    // domain interface that consumers resolve.
    module.single { InstantManagerUseCaseFactory()(this, it) as InstantManagerUseCaseImpl } withOptions { bindInstantManager() }
    // As a single, any lockout state the tracker keeps is the same object for every screen that
    // resolves InventoryAdjustmentPinLockoutTracker.
    module.single { InventoryAdjustmentPinLockoutTrackerFactory()(this, it) as InventoryAdjustmentPinLockoutTrackerImpl } withOptions { bindInventoryAdjustmentPinLockoutTracker() }
    module.factory { MovementsScreenModelFactory()(this, it) as MovementsScreenModel }
    // This single is bound as MpesaPaymentDraftGateway, so one draft gateway instance serves every
    // resolver in the container.
    module.single { MpesaPaymentDraftGatewayImplFactory()(this, it) as MpesaPaymentDraftGatewayImpl } withOptions { bindMpesaPaymentDraftGateway() }
    module.factory { NotificationSettingsScreenModelFactory()(this, it) as NotificationSettingsScreenModel }
    module.factory { NotificationsScreenModelFactory()(this, it) as NotificationsScreenModel }
    module.factory { OnboardingScreenModelFactory()(this, it) as OnboardingScreenModel }
    module.single { OrderQueryUseCaseFactory()(this, it) as OrderQueryUseCaseImpl } withOptions { bindOrderQuery() }
    // This observer is a single, so the factories OrderScreenModel and OrderReturnScreenModel that
    // resolve it would receive the same instance.
    module.single { OrderRealtimeObserverImplFactory()(this, it) as OrderRealtimeObserverImpl } withOptions { bindOrderRealtimeObserver() }
    module.single { OrderReturnDataUseCaseFactory()(this, it) as OrderReturnDataUseCaseImpl } withOptions { bindOrderReturnData() }
    module.factory { OrderReturnScreenModelFactory()(this, it) as OrderReturnScreenModel }
    module.factory { OrderScreenModelFactory()(this, it) as OrderScreenModel }
    module.factory { PaymentScreenModelFactory()(this, it) as PaymentScreenModel }
    module.single { PendingApprovalsUseCaseImplFactory()(this, it) as PendingApprovalsUseCaseImpl } withOptions { bindPendingApprovals() }
    module.factory { PrinterSettingsScreenModelFactory()(this, it) as PrinterSettingsScreenModel }
    // Five product services are singles bound through typed helpers, and each is resolvable as its
    // interface. ProductScreenModel is a factory.
    module.single { ProductFetchGatewayFactory()(this, it) as ProductFetchGatewayImpl } withOptions { bindProductFetchGateway() }
    module.single { ProductInsightsDataUseCaseFactory()(this, it) as ProductInsightsDataUseCaseImpl } withOptions { bindProductInsights() }
    module.factory { ProductInsightsScreenModelFactory()(this, it) as ProductInsightsScreenModel }
    module.single { ProductMutationUseCaseFactory()(this, it) as ProductMutationUseCaseImpl } withOptions { bindProductMutationUseCase() }
    module.single { ProductObserverFactory()(this, it) as ProductObserverImpl } withOptions { bindProductObserver() }
    module.single { ProductRawMaterialMirrorSyncFactory()(this, it) as ProductRawMaterialMirrorSyncImpl } withOptions { bindProductRawMaterialMirrorSync() }
    module.factory { ProductScreenModelFactory()(this, it) as ProductScreenModel }
    module.single { ProductSellingUnitEditorFactory()(this, it) as ProductSellingUnitEditorImpl } withOptions { bindProductSellingUnitEditor() }
    module.factory { PullRefreshHintScreenModelFactory()(this, it) as PullRefreshHintScreenModel }
    // These three raw material services are bound with untyped helpers, whereas their product-side
    // counterparts use typed ones; resolution behaves the same either way.
    module.single { RawMaterialMutationUseCaseImplFactory()(this, it) as RawMaterialMutationUseCaseImpl } withOptions { bindRawMaterialMutation() }
    module.single { RawMaterialObserverImplFactory()(this, it) as RawMaterialObserverImpl } withOptions { bindRawMaterialObserver() }
    module.single { RawMaterialProductMirrorSyncImplFactory()(this, it) as RawMaterialProductMirrorSyncImpl } withOptions { bindRawMaterialProductMirrorSync() }
    module.factory { RawMaterialScreenModelFactory()(this, it) as RawMaterialScreenModel }
    module.factory { ReceiptBrandingScreenModelFactory()(this, it) as ReceiptBrandingScreenModel }
    module.factory { ReferralScreenModelFactory()(this, it) as ReferralScreenModel }
    module.factory { RegularOrderEditorScreenModelFactory()(this, it) as RegularOrderEditorScreenModel }
    module.factory { RestockBuilderScreenModelFactory()(this, it) as RestockBuilderScreenModel }
    // Registered under RestockDocumentBrandingUseCase as its primary type and built fresh per
    // resolution, like the restock screen models around it.
    module.factory { RestockDocumentBrandingUseCaseFactory()(this, it) as RestockDocumentBrandingUseCase }
    module.factory { RestockPreviewScreenModelFactory()(this, it) as RestockPreviewScreenModel }
    module.factory { RestockReceivingScreenModelFactory()(this, it) as RestockReceivingScreenModel }
    module.factory { RestockRequestListScreenModelFactory()(this, it) as RestockRequestListScreenModel }
    module.single { ReturnApprovalDecisionUseCaseImplFactory()(this, it) as ReturnApprovalDecisionUseCaseImpl } withOptions { bindReturnApprovalDecision() }
    module.single { ReturnPolicyDataUseCaseFactory()(this, it) as ReturnPolicyDataUseCaseImpl } withOptions { bindReturnPolicy() }
    // The session wiper, timeout monitor and sign-in reporter are singles, so one instance of each
    // serves the whole container.
    module.single { SessionDataWiperFactory()(this, it) as SessionDataWiperImpl } withOptions { bindSessionDataWiper() }
    module.single { SessionTimeoutMonitorFactory()(this, it) as SessionTimeoutMonitorImpl } withOptions { bindSessionTimeoutMonitor() }
    module.single { SignedInReporterFactory()(this, it) as SignedInReporterImpl } withOptions { bindSignedInReporter() }
    module.single { StockAdjustmentDecisionUseCaseImplFactory()(this, it) as StockAdjustmentDecisionUseCaseImpl } withOptions { bindStockAdjustmentDecision() }
    module.factory { StockAdjustmentScreenModelFactory()(this, it) as StockAdjustmentScreenModel }
    module.single { StockTrackerDataUseCaseFactory()(this, it) as StockTrackerDataUseCaseImpl } withOptions { bindStockTracker() }
    module.factory { StockTrackerScreenModelFactory()(this, it) as StockTrackerScreenModel }
    module.factory { StoreCreditScreenModelFactory()(this, it) as StoreCreditScreenModel }
    module.factory { StoreLogoScreenModelFactory()(this, it) as StoreLogoScreenModel }
    module.factory { StoreSettingsScreenModelFactory()(this, it) as StoreSettingsScreenModel }
    module.factory { SubscriptionScreenModelFactory()(this, it) as SubscriptionScreenModel }
    module.factory { SupplierManagementScreenModelFactory()(this, it) as SupplierManagementScreenModel }
    module.factory { SyncHealthScreenModelFactory()(this, it) as SyncHealthScreenModel }
    module.factory { TeamScreenModelFactory()(this, it) as TeamScreenModel }
    module.factory { UpdateScreenModelFactory()(this, it) as UpdateScreenModel }
    // These two user services are singles bound by interface through typed helpers, and they sit
    // beside UserScreenModel, which is a single with no binding.
    module.single { UserIdentityHydratorImplFactory()(this, it) as UserIdentityHydratorImpl } withOptions { bindUserIdentityHydrator() }
    module.single { UserMutationUseCaseImplFactory()(this, it) as UserMutationUseCaseImpl } withOptions { bindUserMutationUseCase() }
    // UserScreenModel is a single resolvable only as UserScreenModel, so every resolver gets the
    // instance built on first request.
    module.single { UserScreenModelFactory()(this, it) as UserScreenModel }
    // This is the last entry. Like most screen models it is a factory, so each What's New screen
    // gets its own model.
    module.factory { WhatsNewScreenModelFactory()(this, it) as WhatsNewScreenModel }
}

// Options for the module's single definitions: each one adds the interface
// the definition is also resolvable as to its secondary types.
private fun BeanDefinition<out FacetFlowCategoryFetcher>.bindFacetFlowCategoryFetcher() {
    // bind<T>() adds T to the definition's secondary types, the same effect as the untyped helpers
    // above. The out-projected receiver makes the compiler reject this helper on any definition
    // whose type is not a FacetFlowCategoryFetcher.
    bind<FacetFlowCategoryFetcher>()
}

private fun BeanDefinition<out FacetFlowObserver>.bindFacetFlowObserver() {
    // Applied to the FacetFlowObserverImpl single, and it compiles only while that class
    // implements FacetFlowObserver.
    bind<FacetFlowObserver>()
}

private fun BeanDefinition<out BusinessFetchGateway>.bindBusinessFetchGateway() {
    // Applied to the BusinessFetchGatewayImpl single.
    bind<BusinessFetchGateway>()
}

private fun BeanDefinition<out BusinessMutationUseCase>.bindBusinessMutationUseCase() {
    // Applied to the BusinessMutationUseCaseImpl single.
    bind<BusinessMutationUseCase>()
}

private fun BeanDefinition<out BusinessDefaultServiceSeeder>.bindBusinessDefaultServiceSeeder() {
    // Applied to the BusinessDefaultServiceSeederImpl single.
    bind<BusinessDefaultServiceSeeder>()
}

private fun BeanDefinition<out AuthSettingsGateway>.bindAuthSettingsGateway() {
    // Applied to the AuthSettingsGatewayImpl single.
    bind<AuthSettingsGateway>()
}

private fun BeanDefinition<out SessionTimeoutMonitor>.bindSessionTimeoutMonitor() {
    // Applied to the SessionTimeoutMonitorImpl single, so a single timeout monitor answers every
    // get<SessionTimeoutMonitor>().
    bind<SessionTimeoutMonitor>()
}

private fun BeanDefinition<out SessionDataWiper>.bindSessionDataWiper() {
    // Applied to the SessionDataWiperImpl single.
    bind<SessionDataWiper>()
}

private fun BeanDefinition<out SignedInReporter>.bindSignedInReporter() {
    // Applied to the SignedInReporterImpl single.
    bind<SignedInReporter>()
}

private fun BeanDefinition<out DeviceSessionReporter>.bindDeviceSessionReporter() {
    // Applied to the DeviceSessionReporterImpl single.
    bind<DeviceSessionReporter>()
}

private fun BeanDefinition<out AppReviewPolicy>.bindAppReviewPolicy() {
    // Applied to the AppReviewPolicyImpl single, whose factory class is named after the Impl
    // rather than the interface.
    bind<AppReviewPolicy>()
}

private fun BeanDefinition<out CatalogOrderHydrator>.bindCatalogOrderHydrator() {
    // Applied to the CatalogOrderHydratorImpl single.
    bind<CatalogOrderHydrator>()
}

private fun BeanDefinition<out CatalogOrdersObserver>.bindCatalogOrdersObserver() {
    // Applied to the CatalogOrdersObserverImpl single.
    bind<CatalogOrdersObserver>()
}

private fun BeanDefinition<out CatalogInventoryRestorer>.bindCatalogInventoryRestorer() {
    // Applied to the CatalogInventoryRestorerImpl single.
    bind<CatalogInventoryRestorer>()
}

private fun BeanDefinition<out CheckoutDiscountBuilder>.bindCheckoutDiscountBuilder() {
    // Applied to the CheckoutDiscountBuilderImpl single.
    bind<CheckoutDiscountBuilder>()
}

private fun BeanDefinition<out MpesaPaymentDraftGateway>.bindMpesaPaymentDraftGateway() {
    // Applied to the MpesaPaymentDraftGatewayImpl single.
    bind<MpesaPaymentDraftGateway>()
}

private fun BeanDefinition<out UserMutationUseCase>.bindUserMutationUseCase() {
    // Applied to the UserMutationUseCaseImpl single.
    bind<UserMutationUseCase>()
}

private fun BeanDefinition<out UserIdentityHydrator>.bindUserIdentityHydrator() {
    // Applied to the UserIdentityHydratorImpl single.
    bind<UserIdentityHydrator>()
}

private fun BeanDefinition<out InventoryAdjustmentPinLockoutTracker>.bindInventoryAdjustmentPinLockoutTracker() {
    // Applied to the InventoryAdjustmentPinLockoutTrackerImpl single.
    bind<InventoryAdjustmentPinLockoutTracker>()
}

private fun BeanDefinition<out ProductFetchGateway>.bindProductFetchGateway() {
    // Applied to the ProductFetchGatewayImpl single.
    bind<ProductFetchGateway>()
}

private fun BeanDefinition<out ProductRawMaterialMirrorSync>.bindProductRawMaterialMirrorSync() {
    // Applied to the ProductRawMaterialMirrorSyncImpl single, the product-side partner of the
    // untyped RawMaterialProductMirrorSync helper.
    bind<ProductRawMaterialMirrorSync>()
}

private fun BeanDefinition<out ProductMutationUseCase>.bindProductMutationUseCase() {
    // Applied to the ProductMutationUseCaseImpl single.
    bind<ProductMutationUseCase>()
}

private fun BeanDefinition<out ProductObserver>.bindProductObserver() {
    // Applied to the ProductObserverImpl single.
    bind<ProductObserver>()
}

private fun BeanDefinition<out ProductSellingUnitEditor>.bindProductSellingUnitEditor() {
    // Applied to the ProductSellingUnitEditorImpl single. This is the last of the typed helpers,
    // each used by exactly one definition in registerUiBindings.
    bind<ProductSellingUnitEditor>()
}
