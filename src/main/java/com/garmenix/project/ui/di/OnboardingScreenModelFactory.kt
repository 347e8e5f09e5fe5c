/*
 * Builds an OnboardingScreenModel for Koin, and since the model takes no dependencies, neither the
 * scope nor the parameters are read.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for OnboardingScreenModel.
 */
class OnboardingScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        return OnboardingScreenModel()
    }
}
