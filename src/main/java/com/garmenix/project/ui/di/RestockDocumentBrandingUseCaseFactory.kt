/*
 * Builds a RestockDocumentBrandingUseCase for Koin from two local repositories and a
 * SubscriptionRepository, each resolved by type from the calling Scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.usecases.RestockDocumentBrandingUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RestockDocumentBrandingUseCaseFactory : Function2<Scope, ParametersHolder, RestockDocumentBrandingUseCase> {
    /**
     * The three lookups all run before the constructor is called, so the use case is never built
     * with only some of its dependencies.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = RestockDocumentBrandingUseCase(
        businessLocal = scope.get<BusinessLocalRepository>(),
        brandingLocal = scope.get<ReceiptBrandingLocalRepository>(),
        subscriptionRepository = scope.get<SubscriptionRepository>(),
    )
}
