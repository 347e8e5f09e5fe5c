/*
 * Builds a SupabaseTrustedClock for Koin around the SyncChangeRepository bound in the requesting
 * scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.time.SupabaseTrustedClock
import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SupabaseTrustedClockFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Resolves the repository's default, unqualified binding each time this definition runs.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = SupabaseTrustedClock(
        scope.get<SyncChangeRepository>(
            qualifier = null,
            parameters = null,
        )
    )
}
