/*
 * Builds a RawMaterialMutationUseCaseImpl for Koin from five collaborators resolved from the
 * scope: the supabase raw material repository, two sqldelight repositories, the product mirror
 * sync and NetworkMonitor.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialUpdateLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialMutationUseCaseImpl
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialProductMirrorSync
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RawMaterialMutationUseCaseImplFactory : (Scope, ParametersHolder) -> RawMaterialMutationUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RawMaterialMutationUseCaseImpl {
        // mirrorSync is requested by the interface type RawMaterialProductMirrorSync, so it
        // receives whatever the scope binds to that type. RawMaterialProductMirrorSyncImplFactory
        // declares the Impl type instead, so its result reaches this constructor only if it is
        // also bound under the interface.
        return RawMaterialMutationUseCaseImpl(
            rawMaterialRepository = scope.get<RawMaterialRepository>(),
            rawMaterialLocal = scope.get<RawMaterialLocalRepository>(),
            rawMaterialUpdateLocalRepository = scope.get<RawMaterialUpdateLocalRepository>(),
            mirrorSync = scope.get<RawMaterialProductMirrorSync>(),
            networkMonitor = scope.get<NetworkMonitor>(),
        )
    }
}
