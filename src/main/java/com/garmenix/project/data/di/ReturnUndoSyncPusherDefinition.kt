/*
 * Builds a ReturnUndoSyncPusher for Koin from the local order return repository, the remote order
 * return repository and the retry gate, all resolved from the calling scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.ReturnUndoSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [ReturnUndoSyncPusher].
 */
class ReturnUndoSyncPusherDefinition : Function2<Scope, ParametersHolder, ReturnUndoSyncPusher> {
    /**
     * The constructor order is local repository, remote repository, then retry gate. Parameters
     * passed at injection time are never read, and a missing binding makes scope.get throw.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReturnUndoSyncPusher {
        val localRepository = scope.get<OrderReturnLocalRepository>()
        val repository = scope.get<OrderReturnRepository>()
        val syncRetryGate = scope.get<SyncRetryGate>()
        return ReturnUndoSyncPusher(localRepository, repository, syncRetryGate)
    }
}
