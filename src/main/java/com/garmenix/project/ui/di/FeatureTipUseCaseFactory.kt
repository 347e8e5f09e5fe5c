/*
 * Builds a FeatureTipUseCase for Koin by resolving each of its ten repository dependencies by type
 * from the calling Scope and passing them to the constructor by name.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.usecases.FeatureTipUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Matches the shape of Koin's definition lambda Scope.(ParametersHolder) -> T, so an instance can
 * stand in for that lambda; it keeps no fields.
 */
internal class FeatureTipUseCaseFactory : Function2<Scope, ParametersHolder, FeatureTipUseCase> {
    /**
     * Each scope.get looks up an unqualified definition of the given type and throws if none is
     * registered; lookups run in the written order, so a failure partway means no use case is
     * built.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = FeatureTipUseCase(
        whatsNewRepository = scope.get<WhatsNewRepository>(),
        supplierLocalRepository = scope.get<SupplierLocalRepository>(),
        restockRequestLocalRepository = scope.get<RestockRequestLocalRepository>(),
        userLocalRepository = scope.get<UserLocalRepository>(),
        productLocalRepository = scope.get<ProductLocalRepository>(),
        facetFlowLocalRepository = scope.get<FacetFlowLocalRepository>(),
        orderLocalRepository = scope.get<OrderLocalRepository>(),
        customerSettingsLocal = scope.get<CustomerSettingsLocalRepository>(),
        regularOrderLocal = scope.get<RegularOrderLocalRepository>(),
        authSettingsRepository = scope.get<AuthSettingsRepository>(),
    )
}
