/*
 * Builds a PullRefreshHintScreenModel for Koin from four dependencies looked up by type in the
 * calling Scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class PullRefreshHintScreenModelFactory : Function2<Scope, ParametersHolder, PullRefreshHintScreenModel> {
    /**
     * Every call constructs a new PullRefreshHintScreenModel, and whether Koin caches it depends
     * on how this factory is registered; a missing definition for any of the four types makes
     * scope.get throw before construction.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = PullRefreshHintScreenModel(
        onboardingPreferenceManager = scope.get<OnboardingPreferenceManager>(),
        syncEngine = scope.get<SyncEngine>(),
        backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        networkMonitor = scope.get<NetworkMonitor>(),
    )
}
