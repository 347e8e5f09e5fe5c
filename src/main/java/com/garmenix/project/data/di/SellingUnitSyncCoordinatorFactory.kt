/*
 * Builds a SellingUnitSyncCoordinator for Koin, pairing the local and remote product selling-unit
 * repositories with a SyncRetryGate resolved from the same scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SellingUnitSyncCoordinator
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductSellingUnitRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SellingUnitSyncCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Each call yields a new coordinator; the gets are positional, so swapping them no longer
        // matches the constructor.
        return SellingUnitSyncCoordinator(
            scope.get<ProductSellingUnitLocalRepository>(),
            scope.get<ProductSellingUnitRepository>(),
            scope.get<SyncRetryGate>(),
        )
    }
}
