/*
 * Builds a RetryManagerImpl for Koin around the NetworkMonitor resolved from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManagerImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RetryManagerImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Runtime parameters are ignored, and the instance is returned as Any.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = RetryManagerImpl(
        scope.get<NetworkMonitor>(),
    )
}
