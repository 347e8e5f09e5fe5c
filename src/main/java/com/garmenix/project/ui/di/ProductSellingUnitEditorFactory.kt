/*
 * Creates a ProductSellingUnitEditorImpl for Koin, backed by the local selling-unit repository and
 * the BackgroundSyncManager, both resolved from the calling scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.ui.screens.inventory.product.ProductSellingUnitEditorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductSellingUnitEditorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val sellingUnitLocalRepository = scope.get<ProductSellingUnitLocalRepository>()
        val backgroundSyncManager = scope.get<BackgroundSyncManager>()
        // As in ProductObserverFactory, no supabase repository is supplied, so the editor gets
        // only the local store and the sync manager.
        return ProductSellingUnitEditorImpl(sellingUnitLocalRepository, backgroundSyncManager)
    }
}
