/*
 * Builds a DevicesScreenModel for Koin by resolving its session repository, preference repository
 * and session reporter from one scope, each by the type its parameter declares.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.profile.devices.DevicesScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for DevicesScreenModel.
 */
class DevicesScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        // The three lookups run in the order written, so the first missing definition stops
        // construction before any later lookup runs.
        return DevicesScreenModel(
            deviceSessionRepository = factory.get(),
            preferenceRepository = factory.get(),
            deviceSessionReporter = factory.get(),
        )
    }
}
