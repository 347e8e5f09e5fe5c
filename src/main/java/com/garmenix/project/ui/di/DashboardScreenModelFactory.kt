/*
 * Supplies a DashboardScreenModel that needs no injected collaborators, ignoring both the scope
 * and any parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.dashboard.DashboardScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DashboardScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, it: ParametersHolder): Any = DashboardScreenModel()
}
