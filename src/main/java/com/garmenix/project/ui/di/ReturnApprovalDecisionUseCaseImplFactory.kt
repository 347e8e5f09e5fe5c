/*
 * Builds a ReturnApprovalDecisionUseCaseImpl for Koin from three dependencies resolved from the
 * given scope: the supabase and sqldelight return approval request repositories and the
 * PreferenceRepository.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ReturnApprovalDecisionUseCaseImplFactory : (Scope, ParametersHolder) -> ReturnApprovalDecisionUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReturnApprovalDecisionUseCaseImpl {
        // The remote argument takes the supabase-package type and local takes the
        // sqldelight-package type. Because the two types differ, swapping the named arguments
        // fails to compile instead of silently crossing them.
        return ReturnApprovalDecisionUseCaseImpl(
            remote = scope.get<ReturnApprovalRequestRepository>(),
            local = scope.get<ReturnApprovalRequestLocalRepository>(),
            preferenceRepository = scope.get<PreferenceRepository>(),
        )
    }
}
