/*
 * Supplies Koin with a fresh WhatsNewScreenModel on each call, resolving WhatsNewRepository and
 * then FeatureTipUseCase from the given scope in the positional order the constructor expects.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.domain.usecases.FeatureTipUseCase
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class WhatsNewScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        WhatsNewScreenModel(
            scope.get<WhatsNewRepository>(),
            scope.get<FeatureTipUseCase>()
        )
}
