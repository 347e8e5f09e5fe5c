/*
 * Builds a SyncCursorTracker for Koin from the local sync-cursor repository and the remote
 * sync-change repository, both resolved from the given scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.domain.repositories.sqldelight.SyncCursorLocalRepository
import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncCursorTrackerFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The result is typed Any, so whoever invokes this factory casts it to SyncCursorTracker.
        return SyncCursorTracker(
            scope.get<SyncCursorLocalRepository>(),
            scope.get<SyncChangeRepository>(),
        )
    }
}
