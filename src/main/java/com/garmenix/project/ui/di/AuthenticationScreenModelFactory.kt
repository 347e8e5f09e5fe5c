/*
 * Assembles an AuthenticationScreenModel for Koin by resolving eighteen collaborators from the
 * calling scope and passing them by name to its constructor. Kotlin evaluates the named arguments
 * in written order, so the lookups run top to bottom. The first missing definition makes Koin fail
 * the whole creation before the constructor runs. Passed parameters are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.authentication.AuthSettingsGateway
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporter
import com.garmenix.project.ui.screens.authentication.SessionDataWiper
import com.garmenix.project.ui.screens.authentication.SessionTimeoutMonitor
import com.garmenix.project.ui.screens.authentication.SignedInReporter
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements Koin's definition signature directly, and invoke narrows the declared Any result to
 * AuthenticationScreenModel.
 */
class AuthenticationScreenModelFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Two of the dependencies are screen models, so resolving them runs their own Koin definitions
     * nested inside this one. Whether those instances are shared with the screens that display
     * them depends on how UserScreenModel and BusinessScreenModel are registered, not on this
     * factory.
     */
    override fun invoke(scope: Scope, it: ParametersHolder) = AuthenticationScreenModel(
        authenticationRepository = scope.get<AuthenticationRepository>(),
        preferenceRepository = scope.get<PreferenceRepository>(),
        authSettingsGateway = scope.get<AuthSettingsGateway>(),
        sessionTimeoutMonitor = scope.get<SessionTimeoutMonitor>(),
        roleRepository = scope.get<RoleRepository>(),
        fieldValidationUseCase = scope.get<FieldValidationUseCase>(),
        retryManager = scope.get<RetryManager>(),
        networkMonitor = scope.get<NetworkMonitor>(),
        sessionDataWiper = scope.get<SessionDataWiper>(),
        signedInReporter = scope.get<SignedInReporter>(),
        syncEngine = scope.get<SyncEngine>(),
        userScreenModel = scope.get<UserScreenModel>(),
        businessScreenModel = scope.get<BusinessScreenModel>(),
        businessLocalRepository = scope.get<BusinessLocalRepository>(),
        analyticsTracker = scope.get<AnalyticsTracker>(),
        connectionChecker = scope.get<ConnectionChecker>(),
        referralRepository = scope.get<ReferralRepository>(),
        deviceSessionReporter = scope.get<DeviceSessionReporter>(),
    )
}
