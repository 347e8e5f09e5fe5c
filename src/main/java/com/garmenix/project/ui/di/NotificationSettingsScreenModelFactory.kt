/*
 * Builds a NotificationSettingsScreenModel for Koin from four dependencies, each looked up in the
 * scope by the type its parameter declares.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.profile.NotificationSettingsScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for NotificationSettingsScreenModel.
 */
class NotificationSettingsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        // preferencesManager and preferenceManager are resolved separately, and if their declared
        // types match, both receive whatever Koin supplies for that type.
        return NotificationSettingsScreenModel(
            preferencesManager = factory.get(),
            notificationTrigger = factory.get(),
            dailySummaryUseCase = factory.get(),
            preferenceManager = factory.get()
        )
    }
}
