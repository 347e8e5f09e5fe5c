/*
 * Koin definition that builds a CashRepositoryImpl from the CashStorage resolved in the requesting
 * scope, ignoring any parameters passed at injection time.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.CashRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.cash.CashStorage
import org.koin.core.parameter.ParametersHolder

internal val cashRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    CashRepositoryImpl(
        storage = scope.get<CashStorage>()
    )
}
