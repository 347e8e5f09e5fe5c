/*
 * Koin definition body producing a new RestockPreviewScreenModel from the scope's restock request
 * repository, document branding use case and background sync manager; the parameters are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.usecases.RestockDocumentBrandingUseCase
import com.garmenix.project.ui.screens.inventory.restock.RestockPreviewScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RestockPreviewScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * If any of the three types lacks a definition, Koin's get throws and no model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        RestockPreviewScreenModel(
            scope.get<RestockRequestLocalRepository>(),
            scope.get<RestockDocumentBrandingUseCase>(),
            scope.get<BackgroundSyncManager>(),
        )
}
