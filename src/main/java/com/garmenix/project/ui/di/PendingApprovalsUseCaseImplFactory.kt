/*
 * Builds a PendingApprovalsUseCaseImpl for Koin from three sqldelight local repositories, looked
 * up in the given scope: return approval requests, stock adjustment requests and return policies.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.usecases.PendingApprovalsUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class PendingApprovalsUseCaseImplFactory : (Scope, ParametersHolder) -> PendingApprovalsUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PendingApprovalsUseCaseImpl {
        // The lookups run in argument order. If any of the three types has no binding in the
        // scope, scope.get throws and nothing is constructed.
        return PendingApprovalsUseCaseImpl(
            returnRequests = scope.get<ReturnApprovalRequestLocalRepository>(),
            stockAdjustments = scope.get<StockAdjustmentRequestLocalRepository>(),
            policies = scope.get<ReturnPolicyLocalRepository>(),
        )
    }
}
