/*
 * Declares one suspending operation that stores a FeedbackInsert and reports the outcome as a
 * NetworkResult<Unit>.
 */
package com.garmenix.project.sources.remote.supabase.storage.feedback

import com.garmenix.project.sources.remote.models.NetworkResult

interface FeedbackStorage {
    suspend fun insert(feedback: FeedbackInsert): NetworkResult<Unit>
}
