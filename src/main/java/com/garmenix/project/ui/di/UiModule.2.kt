package com.garmenix.project.ui.di

import com.garmenix.project.ui.review.AppReviewPolicy
import com.garmenix.project.ui.screens.authentication.AuthSettingsGateway
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporter
import com.garmenix.project.ui.screens.authentication.SessionDataWiper
import com.garmenix.project.ui.screens.authentication.SessionTimeoutMonitor
import com.garmenix.project.ui.screens.authentication.SignedInReporter
import com.garmenix.project.ui.screens.business.BusinessDefaultServiceSeeder
import com.garmenix.project.ui.screens.business.BusinessFetchGateway
import com.garmenix.project.ui.screens.business.BusinessMutationUseCase
import com.garmenix.project.ui.screens.catalog.CatalogInventoryRestorer
import com.garmenix.project.ui.screens.catalog.CatalogOrderHydrator
import com.garmenix.project.ui.screens.catalog.CatalogOrdersObserver
import com.garmenix.project.ui.screens.composables.dialogs.payment.CheckoutDiscountBuilder
import com.garmenix.project.ui.screens.composables.dialogs.payment.MpesaPaymentDraftGateway
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowCategoryFetcher
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowObserver
import com.garmenix.project.ui.screens.inventory.product.ProductFetchGateway
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductObserver
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSync
import com.garmenix.project.ui.screens.inventory.product.ProductSellingUnitEditor
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTracker
import com.garmenix.project.ui.screens.user.UserIdentityHydrator
import com.garmenix.project.ui.screens.user.UserMutationUseCase
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.dsl.bind

// Options for the module's single definitions: each one adds the interface
// the definition is also resolvable as to its secondary types.
private fun BeanDefinition<out FacetFlowCategoryFetcher>.bindFacetFlowCategoryFetcher() {
    // The out-projected receiver limits each helper to definitions whose type is this interface or
    // one of its implementations, so attaching it to an unrelated definition fails to compile.
    bind<FacetFlowCategoryFetcher>()
}

/**
 * Once the interface is a secondary type, get<FacetFlowObserver>() resolves to the instance this
 * definition creates. For a single definition that is the same object every other lookup of it
 * returns.
 */
private fun BeanDefinition<out FacetFlowObserver>.bindFacetFlowObserver() {
    bind<FacetFlowObserver>()
}

private fun BeanDefinition<out BusinessFetchGateway>.bindBusinessFetchGateway() {
    bind<BusinessFetchGateway>()
}

private fun BeanDefinition<out BusinessMutationUseCase>.bindBusinessMutationUseCase() {
    bind<BusinessMutationUseCase>()
}

private fun BeanDefinition<out BusinessDefaultServiceSeeder>.bindBusinessDefaultServiceSeeder() {
    bind<BusinessDefaultServiceSeeder>()
}

private fun BeanDefinition<out AuthSettingsGateway>.bindAuthSettingsGateway() {
    bind<AuthSettingsGateway>()
}

/**
 * Each helper adds exactly one secondary type. A definition that must also resolve as a second
 * interface needs a second helper call in its options block.
 */
private fun BeanDefinition<out SessionTimeoutMonitor>.bindSessionTimeoutMonitor() {
    bind<SessionTimeoutMonitor>()
}

private fun BeanDefinition<out SessionDataWiper>.bindSessionDataWiper() {
    bind<SessionDataWiper>()
}

private fun BeanDefinition<out SignedInReporter>.bindSignedInReporter() {
    bind<SignedInReporter>()
}

private fun BeanDefinition<out DeviceSessionReporter>.bindDeviceSessionReporter() {
    bind<DeviceSessionReporter>()
}

private fun BeanDefinition<out AppReviewPolicy>.bindAppReviewPolicy() {
    bind<AppReviewPolicy>()
}

private fun BeanDefinition<out CatalogOrderHydrator>.bindCatalogOrderHydrator() {
    bind<CatalogOrderHydrator>()
}

private fun BeanDefinition<out CatalogOrdersObserver>.bindCatalogOrdersObserver() {
    bind<CatalogOrdersObserver>()
}

private fun BeanDefinition<out CatalogInventoryRestorer>.bindCatalogInventoryRestorer() {
    bind<CatalogInventoryRestorer>()
}

private fun BeanDefinition<out CheckoutDiscountBuilder>.bindCheckoutDiscountBuilder() {
    bind<CheckoutDiscountBuilder>()
}

private fun BeanDefinition<out MpesaPaymentDraftGateway>.bindMpesaPaymentDraftGateway() {
    bind<MpesaPaymentDraftGateway>()
}

private fun BeanDefinition<out UserMutationUseCase>.bindUserMutationUseCase() {
    bind<UserMutationUseCase>()
}

private fun BeanDefinition<out UserIdentityHydrator>.bindUserIdentityHydrator() {
    bind<UserIdentityHydrator>()
}

/**
 * Through the single definition, every lookup by this interface shares one tracker, so any state
 * it keeps is seen by all consumers rather than reset per caller.
 */
private fun BeanDefinition<out InventoryAdjustmentPinLockoutTracker>.bindInventoryAdjustmentPinLockoutTracker() {
    bind<InventoryAdjustmentPinLockoutTracker>()
}

private fun BeanDefinition<out ProductFetchGateway>.bindProductFetchGateway() {
    bind<ProductFetchGateway>()
}

private fun BeanDefinition<out ProductRawMaterialMirrorSync>.bindProductRawMaterialMirrorSync() {
    bind<ProductRawMaterialMirrorSync>()
}

private fun BeanDefinition<out ProductMutationUseCase>.bindProductMutationUseCase() {
    bind<ProductMutationUseCase>()
}

private fun BeanDefinition<out ProductObserver>.bindProductObserver() {
    bind<ProductObserver>()
}

private fun BeanDefinition<out ProductSellingUnitEditor>.bindProductSellingUnitEditor() {
    bind<ProductSellingUnitEditor>()
}
