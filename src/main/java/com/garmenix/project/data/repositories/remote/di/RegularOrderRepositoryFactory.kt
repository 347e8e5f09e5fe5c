/*
 * Koin definition that constructs a RegularOrderRepositoryImpl; the type of its single dependency
 * is inferred from the constructor parameter.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.RegularOrderRepositoryImpl
import org.koin.core.parameter.ParametersHolder

internal val regularOrderRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    RegularOrderRepositoryImpl(scope.get())
}
