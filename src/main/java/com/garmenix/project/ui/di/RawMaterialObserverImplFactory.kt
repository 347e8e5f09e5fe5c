/*
 * Builds a RawMaterialObserverImpl for Koin from the sqldelight and supabase raw material
 * repositories and NetworkMonitor, each resolved from the given scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialObserverImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RawMaterialObserverImplFactory : (Scope, ParametersHolder) -> RawMaterialObserverImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RawMaterialObserverImpl {
        // These are the same three types RawMaterialMutationUseCaseImpl receives. Whether both get
        // the same instances depends on how the scope binds those types.
        return RawMaterialObserverImpl(
            rawMaterialLocal = scope.get<RawMaterialLocalRepository>(),
            rawMaterialRepository = scope.get<RawMaterialRepository>(),
            networkMonitor = scope.get<NetworkMonitor>(),
        )
    }
}
