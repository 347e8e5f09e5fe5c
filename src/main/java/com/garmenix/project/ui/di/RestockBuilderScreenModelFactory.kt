/*
 * Creates a RestockBuilderScreenModel for Koin from the product, variant, selling-unit,
 * restock-request, supplier and preference repositories plus the background sync manager found in
 * the given scope. The Function2 over Scope and ParametersHolder matches Koin's definition lambda;
 * the parameters holder goes unused, so no per-call values reach the model.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RestockBuilderScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Each invoke builds a new model; arguments are matched by position, so reordering the
        // constructor means reordering these get calls.
        return RestockBuilderScreenModel(
            scope.get<ProductLocalRepository>(),
            scope.get<ProductVariantLocalRepository>(),
            scope.get<SupplierRepository>(),
            scope.get<PreferenceRepository>(),
            scope.get<ProductSellingUnitLocalRepository>(),
            scope.get<RestockRequestLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
