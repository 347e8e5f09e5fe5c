/*
 * Builds a StockAdjustmentDecisionUseCaseImpl for Koin from three dependencies taken from the
 * given scope: the supabase ProductRepository, the sqldelight stock adjustment request repository
 * and the PreferenceRepository.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class StockAdjustmentDecisionUseCaseImplFactory : (Scope, ParametersHolder) -> StockAdjustmentDecisionUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StockAdjustmentDecisionUseCaseImpl {
        // ProductRepository is imported from the supabase.product subpackage, unlike the other
        // supabase repositories these factories use. As in every factory here, the parameters
        // holder is not read.
        return StockAdjustmentDecisionUseCaseImpl(
            productRepository = scope.get<ProductRepository>(),
            stockAdjustmentRequestLocal = scope.get<StockAdjustmentRequestLocalRepository>(),
            preferenceRepository = scope.get<PreferenceRepository>(),
        )
    }
}
