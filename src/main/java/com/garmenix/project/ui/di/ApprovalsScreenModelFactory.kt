/*
 * Builds an ApprovalsScreenModel by resolving its three collaborators from a Koin scope and hands
 * it back typed only as Any, so the caller must cast it.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.usecases.PendingApprovalsUseCase
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCase
import com.garmenix.project.ui.screens.approvals.ApprovalsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating ApprovalsScreenModel with Koin dependency injection
 */
class ApprovalsScreenModelFactory : (Scope, ParametersHolder) -> Any {

    /**
     * The parameters holder is ignored; each call resolves every input from the scope and returns
     * a new model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return ApprovalsScreenModel(
            pendingApprovals = scope.get<PendingApprovalsUseCase>(),
            approvalLocal = scope.get<ReturnApprovalRequestLocalRepository>(),
            decisionUseCase = scope.get<ReturnApprovalDecisionUseCase>()
        )
    }
}
