/*
 * Koin definition body that builds a new UpdateScreenModel from the scope's UpdateStatusChecker
 * and PreferenceRepository; the ParametersHolder argument is not read, so callers cannot pass
 * values through it.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.update.UpdateStatusChecker
import com.garmenix.project.ui.screens.updates.UpdateScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UpdateScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        UpdateScreenModel(
            scope.get<UpdateStatusChecker>(),
            scope.get<PreferenceRepository>()
        )
}
