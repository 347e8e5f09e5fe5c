/*
 * Builds a CashSyncCoordinator for Koin from three objects resolved in the calling scope: the
 * local cash repository, the remote cash repository and the shared retry gate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CashSyncCoordinator
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.supabase.CashRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [CashSyncCoordinator].
 */
class CashSyncCoordinatorDefinition : Function2<Scope, ParametersHolder, CashSyncCoordinator> {
    /**
     * The caller's parameters are never read, so each instance comes only from scope bindings. A
     * missing binding makes scope.get throw before any construction happens.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CashSyncCoordinator {
        val localRepository = scope.get<CashLocalRepository>()
        val repository = scope.get<CashRepository>()
        val syncRetryGate = scope.get<SyncRetryGate>()
        return CashSyncCoordinator(localRepository, repository, syncRetryGate)
    }
}
