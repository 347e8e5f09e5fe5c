/*
 * Builds a ProductMutationUseCaseImpl for Koin from seven collaborators resolved in the calling
 * scope. These are the supabase ProductRepository, the local product, variant and product-update
 * repositories, a ProductRawMaterialMirrorSync, a NetworkMonitor and a BackgroundSyncManager. Each
 * lookup throws if its type is unbound, so all seven registrations must exist before this factory
 * is invoked.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCaseImpl
import com.garmenix.project.ui.screens.inventory.product.ProductRawMaterialMirrorSync
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductMutationUseCaseFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val productRepository = scope.get<ProductRepository>()
        val productLocalRepository = scope.get<ProductLocalRepository>()
        val productVariantLocalRepository = scope.get<ProductVariantLocalRepository>()
        val productUpdateLocalRepository = scope.get<ProductUpdateLocalRepository>()
        // ProductRawMaterialMirrorSync is resolved as a binding here, so whatever backs it is
        // built, with its own dependencies, as part of this call.
        val rawMaterialMirrorSync = scope.get<ProductRawMaterialMirrorSync>()
        val networkMonitor = scope.get<NetworkMonitor>()
        val backgroundSyncManager = scope.get<BackgroundSyncManager>()
        // The constructor receives its arguments positionally: the supabase repository first, the
        // three local repositories next, then the mirror sync, the network monitor and the sync
        // manager.
        return ProductMutationUseCaseImpl(
            productRepository,
            productLocalRepository,
            productVariantLocalRepository,
            productUpdateLocalRepository,
            rawMaterialMirrorSync,
            networkMonitor,
            backgroundSyncManager
        )
    }
}
