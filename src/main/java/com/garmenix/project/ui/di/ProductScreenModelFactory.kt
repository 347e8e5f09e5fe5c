/*
 * Creates a ProductScreenModel for Koin by pulling fourteen dependencies out of the scope. These
 * cover local and remote product repositories, preferences, retry and network helpers,
 * subscription and analytics services, and the selling-unit editor. The parameters holder is
 * unused, so the model depends only on what is registered in the scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.ui.screens.inventory.product.ProductFetchGateway
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductObserver
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSync
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductSellingUnitEditor

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements Koin's definition function shape (Scope, ParametersHolder) -> Any, so the built model
 * reaches callers typed only as Any.
 */
class ProductScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Arguments are positional, so this order must match the constructor's parameter list. The
        // compiler catches a mismatch only where the swapped types differ.
        return ProductScreenModel(
            scope.get<ProductMutationUseCase>(),
            scope.get<ProductObserver>(),
            scope.get<ProductFetchGateway>(),
            scope.get<ProductRawMaterialMirrorSync>(),
            scope.get<ProductUpdatesRepository>(),
            scope.get<ProductLocalRepository>(),
            scope.get<VariantAttributeTypeLocalRepository>(),
            scope.get<ProductUpdateLocalRepository>(),
            scope.get<PreferenceRepository>(),
            scope.get<RetryManager>(),
            scope.get<NetworkMonitor>(),
            scope.get<SubscriptionRepository>(),
            scope.get<AnalyticsTracker>(),
            scope.get<ProductSellingUnitEditor>(),
        )
    }
}
