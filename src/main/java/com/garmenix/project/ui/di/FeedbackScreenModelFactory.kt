/*
 * Koin definition body that creates a new FeedbackScreenModel on each call from the scope's
 * FeedbackRepository, ignoring the parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.FeedbackRepository
import com.garmenix.project.ui.screens.feedback.FeedbackScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FeedbackScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The declared result is Any, so the caller must cast it back to the screen model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        FeedbackScreenModel(
            scope.get<FeedbackRepository>()
        )
}
