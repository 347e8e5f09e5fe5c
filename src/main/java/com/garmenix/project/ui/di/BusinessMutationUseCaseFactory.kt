/*
 * Constructs a new BusinessMutationUseCaseImpl on each invoke and hands it the supabase-package
 * BusinessRepository from the Koin scope. It receives only that one repository and no local store.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.ui.screens.business.BusinessMutationUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BusinessMutationUseCaseFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return BusinessMutationUseCaseImpl(
            businessRepository = scope.get<BusinessRepository>(),
        )
    }
}
