/*
 * Builds a ProductRawMaterialMirrorSyncImpl for Koin from three values resolved in the calling
 * scope: the local raw-material repository, the supabase RawMaterialRepository and a
 * NetworkMonitor.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSyncImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductRawMaterialMirrorSyncFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val rawMaterialLocalRepository = scope.get<RawMaterialLocalRepository>()
        val rawMaterialRepository = scope.get<RawMaterialRepository>()
        val networkMonitor = scope.get<NetworkMonitor>()
        // Arguments are positional, local repository then supabase repository then NetworkMonitor,
        // and they must match the constructor's order.
        return ProductRawMaterialMirrorSyncImpl(rawMaterialLocalRepository, rawMaterialRepository, networkMonitor)
    }
}
