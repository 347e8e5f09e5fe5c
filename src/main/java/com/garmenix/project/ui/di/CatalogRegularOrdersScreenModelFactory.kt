/*
 * Creates a CatalogRegularOrdersScreenModel by resolving its two order repositories, the
 * background sync manager and the feature action recorder from the Koin scope it is handed. No
 * state is held between calls, so each invocation returns a new instance.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CatalogRegularOrdersScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Only the scope is used; passed parameters are ignored and the result is typed Any.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = CatalogRegularOrdersScreenModel(
        regularOrderLocal = factory.get<RegularOrderLocalRepository>(),
        orderLocal = factory.get<OrderLocalRepository>(),
        backgroundSyncManager = factory.get<BackgroundSyncManager>(),
        featureActionRecorder = factory.get<FeatureActionRecorder>(),
    )
}
