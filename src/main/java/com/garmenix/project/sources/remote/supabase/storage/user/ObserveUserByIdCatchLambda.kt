/*
 * Handles a failed user observation by emitting null to the collector, discarding the cause.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import kotlinx.coroutines.flow.FlowCollector
import com.garmenix.project.sources.remote.supabase.models.UserDto

class ObserveUserByIdCatchLambda() {
    suspend operator fun invoke(collector: FlowCollector<UserDto?>, cause: Throwable) {
        collector.emit(null)
    }
}
