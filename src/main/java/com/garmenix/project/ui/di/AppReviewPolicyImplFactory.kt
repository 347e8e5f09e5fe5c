package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition that builds the app review policy from the local order
 * repository and the onboarding preferences.
 */
class AppReviewPolicyImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Returns Any, so the compiler cannot check the result against the type this definition is
     * registered under. Keep the built class matching it.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val orderLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository>()
        val onboardingPreferenceManager =
            scope.get<com.garmenix.project.domain.preference.OnboardingPreferenceManager>()
        return com.garmenix.project.ui.review.AppReviewPolicyImpl(orderLocalRepo, onboardingPreferenceManager)
    }
}
