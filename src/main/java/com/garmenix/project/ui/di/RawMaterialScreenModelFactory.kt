/*
 * Builds a RawMaterialScreenModel for Koin from four scoped dependencies: the mutation use case,
 * the observer, the preferences repository and the retry manager. Any injection parameters are
 * ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialMutationUseCase
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialObserver
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RawMaterialScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // A new model is created on each call. Resolution follows argument order, so a missing
        // type fails at its get before the later ones run.
        return RawMaterialScreenModel(
            scope.get<RawMaterialMutationUseCase>(),
            scope.get<RawMaterialObserver>(),
            scope.get<PreferenceRepository>(),
            scope.get<RetryManager>(),
        )
    }
}
