/*
 * Builds a SupplierManagementScreenModel from a Koin scope, resolving the supplier repository, the
 * access manager use case and the background sync manager.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreenModel
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SupplierManagementScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Inputs come only from the scope; any parameters passed at the call site are ignored.
        return SupplierManagementScreenModel(
            supplierRepository = scope.get<SupplierRepository>(),
            accessManagerUseCase = scope.get<AccessManagerUseCase>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        )
    }
}
