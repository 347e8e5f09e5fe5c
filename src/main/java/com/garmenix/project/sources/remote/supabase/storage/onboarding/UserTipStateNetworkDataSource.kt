/*
 * Declares the remote contract for saving and loading a user's tip state, where a fetch can
 * succeed with a null payload.
 */
package com.garmenix.project.sources.remote.supabase.storage.onboarding

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.UserTipStateDto

interface UserTipStateNetworkDataSource {
    suspend fun upsertTipState(state: UserTipStateDto): NetworkResult<Unit>
    suspend fun fetchTipState(userId: String): NetworkResult<UserTipStateDto?>
}
