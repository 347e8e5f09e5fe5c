/*
 * Produces a StockAdjustmentScreenModel for Koin by resolving six dependencies from the scope: the
 * remote product repository, the local stock adjustment request repository, preferences, retry and
 * network helpers, and the decision use case. Injection parameters are not consulted.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StockAdjustmentScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Argument order mirrors the constructor's positional parameters, and each invocation
        // yields a fresh model instance.
        return StockAdjustmentScreenModel(
            scope.get<ProductRepository>(),
            scope.get<StockAdjustmentRequestLocalRepository>(),
            scope.get<PreferenceRepository>(),
            scope.get<RetryManager>(),
            scope.get<NetworkMonitor>(),
            scope.get<StockAdjustmentDecisionUseCase>(),
        )
    }
}
