/*
 * Builds a RestockReceivingScreenModel for Koin by resolving its six dependencies from the calling
 * Scope; ProductMutationUseCase is itself fetched through Koin here, so its own definition and
 * everything it needs must also be reachable from this scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.restock.RestockReceivingScreenModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RestockReceivingScreenModelFactory : Function2<Scope, ParametersHolder, RestockReceivingScreenModel> {
    /**
     * Lookups are by type with no qualifier, so each of these six types needs a definition visible
     * to this scope, or scope.get throws and no screen model is created.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = RestockReceivingScreenModel(
        restockRequestLocalRepository = scope.get<RestockRequestLocalRepository>(),
        productLocalRepository = scope.get<ProductLocalRepository>(),
        productVariantLocalRepository = scope.get<ProductVariantLocalRepository>(),
        productMutationUseCase = scope.get<ProductMutationUseCase>(),
        preferenceRepository = scope.get<PreferenceRepository>(),
        backgroundSyncManager = scope.get<BackgroundSyncManager>(),
    )
}
