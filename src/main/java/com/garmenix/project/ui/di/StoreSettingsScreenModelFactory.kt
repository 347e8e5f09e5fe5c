/*
 * Resolves the return policy use case, its local repository, the preference repository and the
 * background sync manager from a Koin scope and builds a StoreSettingsScreenModel from them.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCase
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating [StoreSettingsScreenModel] dependencies.
 */
class StoreSettingsScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Since the result is typed Any, a wrong cast at the caller shows up only at runtime; the
        // parameters holder is not consulted.
        return StoreSettingsScreenModel(
            returnPolicyData = scope.get<ReturnPolicyDataUseCase>(),
            returnPolicyLocal = scope.get<ReturnPolicyLocalRepository>(),
            preferenceRepository = scope.get<PreferenceRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>()
        )
    }
}
