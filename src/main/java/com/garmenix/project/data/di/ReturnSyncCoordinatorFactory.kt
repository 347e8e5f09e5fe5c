/*
 * Builds a ReturnSyncCoordinator from nine scope lookups, the most of these factories. They cover
 * local and remote pairs for return policies and order returns, the StoreCreditRepository, the
 * credit-ledger local repository, the credit-ledger and return-undo sync pushers, and a
 * SyncRetryGate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CreditLedgerSyncPusher
import com.garmenix.project.data.sync.ReturnSyncCoordinator
import com.garmenix.project.data.sync.ReturnUndoSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import com.garmenix.project.domain.repositories.supabase.ReturnPolicyRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReturnSyncCoordinatorFactory : Function2<Scope, ParametersHolder, ReturnSyncCoordinator> {
    /**
     * All nine arguments are positional, so any edit must keep the constructor's order. Every get
     * must find a definition in this scope, or Koin throws before the coordinator exists.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ReturnSyncCoordinator =
        ReturnSyncCoordinator(
            scope.get<ReturnPolicyLocalRepository>(),
            scope.get<ReturnPolicyRepository>(),
            scope.get<OrderReturnLocalRepository>(),
            scope.get<OrderReturnRepository>(),
            scope.get<StoreCreditRepository>(),
            scope.get<CreditLedgerLocalRepository>(),
            scope.get<CreditLedgerSyncPusher>(),
            scope.get<ReturnUndoSyncPusher>(),
            scope.get<SyncRetryGate>(),
        )
}
