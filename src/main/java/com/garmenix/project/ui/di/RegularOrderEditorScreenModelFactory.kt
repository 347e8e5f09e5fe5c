/*
 * Constructs a RegularOrderEditorScreenModel and gives it repositories for regular orders,
 * customer activity and products, plus sync and feature-usage recording, all pulled from one Koin
 * scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RegularOrderEditorScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Nothing from params reaches the model, so this factory gives it no order or customer
     * identifier.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The arguments follow constructor order. Each lookup happens at call time, so a missing
        // binding shows up as an exception here.
        return RegularOrderEditorScreenModel(
            scope.get<RegularOrderLocalRepository>(),
            scope.get<CustomerActivityLocalRepository>(),
            scope.get<ProductLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
            scope.get<FeatureActionRecorder>(),
        )
    }
}
