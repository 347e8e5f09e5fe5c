/*
 * Builds a RegularOrderSyncCoordinator for Koin from the local and remote regular-order
 * repositories plus a SyncRetryGate, all resolved from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.RegularOrderSyncCoordinator
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.RegularOrderRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RegularOrderSyncCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The order of the three gets must match the constructor's parameters, and Koin throws if
        // any of them is unregistered.
        return RegularOrderSyncCoordinator(
            scope.get<RegularOrderLocalRepository>(),
            scope.get<RegularOrderRepository>(),
            scope.get<SyncRetryGate>(),
        )
    }
}
