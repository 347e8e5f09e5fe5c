/*
 * Builds a PendingChangeCounter for Koin by handing it the SyncLocalRepositories bundle resolved
 * from the calling scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.push.PendingChangeCounter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [PendingChangeCounter].
 */
class PendingChangeCounterDefinition : Function2<Scope, ParametersHolder, PendingChangeCounter> {
    /**
     * The counter gets the whole local repository bundle instead of single repositories. The
     * caller's parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PendingChangeCounter {
        val repositories = scope.get<SyncLocalRepositories>()
        return PendingChangeCounter(repositories)
    }
}
