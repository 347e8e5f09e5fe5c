/*
 * Creates a RestockRequestListScreenModel backed only by the scope's
 * RestockRequestLocalRepository, in the Function2 form Koin invokes for a definition; nothing from
 * the parameters holder is used.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.ui.screens.inventory.restock.RestockRequestListScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RestockRequestListScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        RestockRequestListScreenModel(
            scope.get<RestockRequestLocalRepository>()
        )
}
