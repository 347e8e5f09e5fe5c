/*
 * Supplies Koin with a FeatureUsageRepositoryImpl wired to the FeatureUsageNetworkDataSource found
 * in the requesting scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.remote.FeatureUsageRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureUsageNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FeatureUsageRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The result is typed Any, so the consumer must cast it to the repository type.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = FeatureUsageRepositoryImpl(
        scope.get<FeatureUsageNetworkDataSource>(),
    )
}
