package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.UserRepositoryImpl
import org.koin.core.parameter.ParametersHolder

// Dependency types are inferred from the constructor: the user data source, then the auth client.
internal val userRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    UserRepositoryImpl(
        scope.get(),
        scope.get()
    )
}
