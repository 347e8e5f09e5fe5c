/*
 * Builds a NotificationsScreenModel for Koin, resolving both of its repositories from the scope it
 * is passed.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.profile.NotificationsScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for NotificationsScreenModel.
 */
class NotificationsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * params is never read, so values passed at injection time do not reach the model.
     */
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        return NotificationsScreenModel(
            repository = factory.get(),
            nudgeRepository = factory.get()
        )
    }
}
