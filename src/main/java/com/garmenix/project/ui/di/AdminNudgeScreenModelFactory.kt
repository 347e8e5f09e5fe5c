/*
 * Builds an AdminNudgeScreenModel for Koin with a repository resolved from the given scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.admin.AdminNudgeScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for AdminNudgeScreenModel.
 */
class AdminNudgeScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        // Named arguments make argument order irrelevant, and a missing repository definition
        // makes this call fail.
        return AdminNudgeScreenModel(
            adminRepository = factory.get()
        )
    }
}
