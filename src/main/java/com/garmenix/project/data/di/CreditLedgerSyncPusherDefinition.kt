/*
 * Builds a CreditLedgerSyncPusher for Koin from the local credit ledger repository, the remote
 * store credit repository and the retry gate, all resolved from the calling scope. It uses the
 * same three-argument wiring as the cash and return-undo definitions.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CreditLedgerSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [CreditLedgerSyncPusher].
 */
class CreditLedgerSyncPusherDefinition : Function2<Scope, ParametersHolder, CreditLedgerSyncPusher> {
    /**
     * Parameters passed at injection time are ignored. All three dependencies must be bound in the
     * scope, or scope.get throws.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CreditLedgerSyncPusher {
        val localRepository = scope.get<CreditLedgerLocalRepository>()
        val repository = scope.get<StoreCreditRepository>()
        val syncRetryGate = scope.get<SyncRetryGate>()
        return CreditLedgerSyncPusher(localRepository, repository, syncRetryGate)
    }
}
