/*
 * Builds an AdminFeatureUsageScreenModel for Koin, reading its repository from the scope it is
 * passed.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.admin.AdminFeatureUsageScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for AdminFeatureUsageScreenModel.
 */
class AdminFeatureUsageScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Any values passed in params are ignored, and each invoke returns a new instance typed as
     * Any.
     */
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        return AdminFeatureUsageScreenModel(
            adminRepository = factory.get()
        )
    }
}
