/*
 * Resolves the AppPreferenceManager from the Koin scope and passes it to a new ScanFeedback.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.domain.preference.AppPreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Builds the [ScanFeedback] registered as a `single`. */
class ScanFeedbackFactory : Function2<Scope, ParametersHolder, ScanFeedback> {
    /**
     * Each invocation creates a fresh ScanFeedback around whatever AppPreferenceManager the scope
     * returns.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ScanFeedback =
        ScanFeedback(scope.get<AppPreferenceManager>())
}
