/*
 * Builds a RawMaterialProductMirrorSyncImpl for Koin from the product local repository and the
 * product update local repository found in the given scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialProductMirrorSyncImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The declared result is the Impl class, not the RawMaterialProductMirrorSync interface that
 * RawMaterialMutationUseCaseImplFactory asks the scope for.
 */
internal class RawMaterialProductMirrorSyncImplFactory : (Scope, ParametersHolder) -> RawMaterialProductMirrorSyncImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RawMaterialProductMirrorSyncImpl {
        return RawMaterialProductMirrorSyncImpl(
            productLocal = scope.get<ProductLocalRepository>(),
            productUpdateLocalRepository = scope.get<ProductUpdateLocalRepository>(),
        )
    }
}
