package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.utils.DataResult

/**
 * Syncs a user's dismissed tip screens with Supabase.
 */
interface TipStateRepository {
    /**
     * Pulls the user's dismissed tip screens once.
     */
    suspend fun pullOnce(userId: String, screens: List<String>): DataResult<Unit>

    /**
     * Sends the given screen list for the user, and success carries no value.
     */
    suspend fun push(userId: String, screens: List<String>): DataResult<Unit>
}
