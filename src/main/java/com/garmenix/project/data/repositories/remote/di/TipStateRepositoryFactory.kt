/*
 * Koin definition that builds a TipStateRepositoryImpl from two scope-resolved dependencies: the
 * UserTipStateNetworkDataSource becomes its network source and the OnboardingPreferenceManager its
 * local source, both passed by name.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.TipStateRepositoryImpl
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val tipStateRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    TipStateRepositoryImpl(
        network = scope.get<UserTipStateNetworkDataSource>(),
        local = scope.get<OnboardingPreferenceManager>()
    )
}
