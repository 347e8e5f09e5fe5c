package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.usecases.DateRangeUseCase
import com.garmenix.project.domain.usecases.InstantManagerUseCase
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.domain.usecases.OrderReturnDataUseCase
import com.garmenix.project.domain.usecases.PendingApprovalsUseCase
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCase
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCase
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCase
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.domain.usecases.StockTrackerDataUseCase
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheck
import com.garmenix.project.ui.screens.accounts.AccountsAnalyticsUseCase
import com.garmenix.project.ui.screens.accounts.AccountsInsightsCalculator
import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilter
import com.garmenix.project.ui.screens.accounts.AccountsPeriodSeriesCalculator
import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculator
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowMutationUseCase
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialMutationUseCase
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialObserver
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialProductMirrorSync
import com.garmenix.project.ui.screens.orders.OrderRealtimeObserver
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.Module
import org.koin.dsl.module

// Koin module for the UI layer.
val uiModule: Module = module { registerUiBindings(this) }

// Each helper adds one extra type under which a singleOf definition can be resolved.
private fun BeanDefinition<*>.bindInstantManager() {
    // Takes effect only when run inside a definition's options lambda, because Koin indexes
    // secondary types right after that lambda; adding one after the module is built registers
    // nothing.
    secondaryTypes += InstantManagerUseCase::class
}

/**
 * Resolving through an added type returns the same single instance as the primary type, so
 * consumers of either type share its state.
 */
private fun BeanDefinition<*>.bindCategory() {
    secondaryTypes += CategoryUseCase::class
}

private fun BeanDefinition<*>.bindDateRange() {
    secondaryTypes += DateRangeUseCase::class
}

private fun BeanDefinition<*>.bindCheckoutStockCheck() {
    secondaryTypes += CheckoutStockCheck::class
}

private fun BeanDefinition<*>.bindCheckoutInventory() {
    // When two definitions add the same type in loaded modules, only one can be indexed under it,
    // and Koin either rejects the second or lets it replace the first, depending on its override
    // setting.
    secondaryTypes += CheckoutInventoryUseCase::class
}

private fun BeanDefinition<*>.bindAccountsOrderExpenseFilter() {
    secondaryTypes += AccountsOrderExpenseFilter::class
}

private fun BeanDefinition<*>.bindAccountsPeriodSeries() {
    secondaryTypes += AccountsPeriodSeriesCalculator::class
}

private fun BeanDefinition<*>.bindAccountsProfitMetrics() {
    secondaryTypes += AccountsProfitMetricsCalculator::class
}

private fun BeanDefinition<*>.bindAccountsInsights() {
    secondaryTypes += AccountsInsightsCalculator::class
}

private fun BeanDefinition<*>.bindAccountsAnalytics() {
    secondaryTypes += AccountsAnalyticsUseCase::class
}

private fun BeanDefinition<*>.bindOrderQuery() {
    secondaryTypes += OrderQueryUseCase::class
}

private fun BeanDefinition<*>.bindProductInsights() {
    secondaryTypes += ProductInsightsDataUseCase::class
}

private fun BeanDefinition<*>.bindStockTracker() {
    secondaryTypes += StockTrackerDataUseCase::class
}

private fun BeanDefinition<*>.bindCustomerSummary() {
    secondaryTypes += CustomerSummaryUseCase::class
}

private fun BeanDefinition<*>.bindOrderReturnData() {
    secondaryTypes += OrderReturnDataUseCase::class
}

private fun BeanDefinition<*>.bindReturnPolicy() {
    secondaryTypes += ReturnPolicyDataUseCase::class
}

private fun BeanDefinition<*>.bindStockAdjustmentDecision() {
    secondaryTypes += StockAdjustmentDecisionUseCase::class
}

private fun BeanDefinition<*>.bindReturnApprovalDecision() {
    secondaryTypes += ReturnApprovalDecisionUseCase::class
}

private fun BeanDefinition<*>.bindPendingApprovals() {
    secondaryTypes += PendingApprovalsUseCase::class
}

private fun BeanDefinition<*>.bindOrderRealtimeObserver() {
    // An added type is resolvable only while this module is loaded.
    secondaryTypes += OrderRealtimeObserver::class
}

private fun BeanDefinition<*>.bindRawMaterialProductMirrorSync() {
    secondaryTypes += RawMaterialProductMirrorSync::class
}

private fun BeanDefinition<*>.bindRawMaterialMutation() {
    secondaryTypes += RawMaterialMutationUseCase::class
}

private fun BeanDefinition<*>.bindRawMaterialObserver() {
    secondaryTypes += RawMaterialObserver::class
}

private fun BeanDefinition<*>.bindFacetFlowMutation() {
    secondaryTypes += FacetFlowMutationUseCase::class
}
