/*
 * Builds a FeatureVisitRecorder from the feature-visit local repository and the
 * PreferenceRepository, both looked up in the Koin scope given to invoke.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.usage.FeatureVisitRecorder
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FeatureVisitRecorderFactory : Function2<Scope, ParametersHolder, FeatureVisitRecorder> {
    /**
     * Lookups happen on every call. Whether the returned repositories are shared instances depends
     * on how Koin defines those types.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FeatureVisitRecorder =
        FeatureVisitRecorder(
            scope.get<FeatureVisitLocalRepository>(),
            scope.get<PreferenceRepository>(),
        )
}
