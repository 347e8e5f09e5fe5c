/*
 * Turns a Koin scope into a HelpTipsScreenModel wired with the onboarding preference manager and
 * the tip state repository.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.ui.screens.helptips.HelpTipsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HelpTipsScreenModelFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Parameters are unused; a missing definition in the scope makes the lookup throw rather than
     * yield null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return HelpTipsScreenModel(
            onboardingPreferenceManager = scope.get<OnboardingPreferenceManager>(),
            tipStateRepository = scope.get<TipStateRepository>()
        )
    }
}
