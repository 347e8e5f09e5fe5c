/*
 * Builds a FeatureUsageSyncPusher for Koin from the local feature-visit repository, the remote
 * feature usage repository and the install id provider. Unlike the other pusher definitions in
 * this package, it gets no SyncRetryGate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.push.FeatureUsageSyncPusher
import com.garmenix.project.domain.preference.InstallIdProvider
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import com.garmenix.project.domain.repositories.supabase.FeatureUsageRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [FeatureUsageSyncPusher].
 */
class FeatureUsageSyncPusherDefinition : Function2<Scope, ParametersHolder, FeatureUsageSyncPusher> {
    /**
     * Parameters are ignored, so the three dependencies come only from scope bindings. A missing
     * binding makes scope.get throw.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FeatureUsageSyncPusher {
        val localRepository = scope.get<FeatureVisitLocalRepository>()
        val repository = scope.get<FeatureUsageRepository>()
        val installIdProvider = scope.get<InstallIdProvider>()
        return FeatureUsageSyncPusher(localRepository, repository, installIdProvider)
    }
}
