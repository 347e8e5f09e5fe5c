/*
 * Builds a UserScreenModel for Koin by resolving twelve collaborators from the calling scope.
 * These are the supabase and sqldelight repositories for users and roles, the local business
 * repository, preferences, mutation and identity hydration helpers, a PIN lockout tracker, field
 * validation, retry handling and network monitoring. Arguments resolve in written order, and a
 * missing definition aborts creation. Passed parameters are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTracker
import com.garmenix.project.ui.screens.user.UserIdentityHydrator
import com.garmenix.project.ui.screens.user.UserMutationUseCase
import com.garmenix.project.ui.screens.user.UserScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UserScreenModelFactory : (Scope, ParametersHolder) -> Any {
    /**
     * AuthenticationScreenModelFactory asks the scope for UserScreenModel, so when this factory is
     * the registered definition, this construction can run nested inside that one.
     */
    override fun invoke(scope: Scope, it: ParametersHolder) = UserScreenModel(
        userRepository = scope.get<UserRepository>(),
        userLocal = scope.get<UserLocalRepository>(),
        roleRepository = scope.get<RoleRepository>(),
        roleLocal = scope.get<RoleLocalRepository>(),
        businessLocalRepository = scope.get<BusinessLocalRepository>(),
        preferenceRepository = scope.get<PreferenceRepository>(),
        userMutationUseCase = scope.get<UserMutationUseCase>(),
        userIdentityHydrator = scope.get<UserIdentityHydrator>(),
        pinLockoutTracker = scope.get<InventoryAdjustmentPinLockoutTracker>(),
        fieldValidationUseCase = scope.get<FieldValidationUseCase>(),
        retryManager = scope.get<RetryManager>(),
        networkMonitor = scope.get<NetworkMonitor>(),
    )
}
