package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition that builds the device session reporter from the device session
 * repository, preferences, push token provider and install id provider.
 */
class DeviceSessionReporterImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * parameters is never read. Every dependency comes from the scope, and each get throws if Koin
     * has no definition for that type, so no reporter is built if one is missing.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val deviceSessionRepo =
            scope.get<com.garmenix.project.domain.repositories.supabase.DeviceSessionRepository>()
        val preferenceRepo =
            scope.get<com.garmenix.project.domain.repositories.PreferenceRepository>()
        val fcmTokenProvider = scope.get<com.garmenix.project.domain.push.FcmTokenProvider>()
        val installIdProvider =
            scope.get<com.garmenix.project.domain.preference.InstallIdProvider>()
        return com.garmenix.project.ui.screens.authentication.DeviceSessionReporterImpl(
            deviceSessionRepo,
            preferenceRepo,
            fcmTokenProvider,
            installIdProvider,
        )
    }
}
