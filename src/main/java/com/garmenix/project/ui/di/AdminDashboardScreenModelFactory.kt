/*
 * Builds an AdminDashboardScreenModel for Koin from the scope it is given when the definition is
 * resolved.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.admin.AdminDashboardScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for AdminDashboardScreenModel.
 */
class AdminDashboardScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        // get works out the repository type from the constructor parameter, and it fails if the
        // scope has no definition for that type.
        return AdminDashboardScreenModel(
            adminRepository = factory.get()
        )
    }
}
