/*
 * Builds a ReturnApprovalSyncCoordinator from the local and remote return-approval-request
 * repositories and a SyncRetryGate, all resolved from the Koin scope given to invoke.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.ReturnApprovalSyncCoordinator
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReturnApprovalSyncCoordinatorFactory : Function2<Scope, ParametersHolder, ReturnApprovalSyncCoordinator> {
    /**
     * The SyncRetryGate is fetched the same way as in the customer and return coordinator
     * factories. Whether these coordinators share one gate depends on its Koin definition.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ReturnApprovalSyncCoordinator =
        ReturnApprovalSyncCoordinator(
            scope.get<ReturnApprovalRequestLocalRepository>(),
            scope.get<ReturnApprovalRequestRepository>(),
            scope.get<SyncRetryGate>(),
        )
}
