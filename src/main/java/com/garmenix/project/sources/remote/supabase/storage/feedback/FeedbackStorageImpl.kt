/*
 * Writes one feedback submission as a row in the feedback_submissions table through the Supabase
 * Postgrest client. The FeedbackInsert fields are copied one-to-one into FeedbackInsertDto's
 * snake_case fields, and the insert runs inside safeApiCall with the token interceptor, which
 * produces the NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.feedback

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

internal class FeedbackStorageImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : FeedbackStorage {

    override suspend fun insert(feedback: FeedbackInsert): NetworkResult<Unit> = safeApiCall(tokenInterceptor) {
        // The result type is Unit, so the inserted row is neither decoded nor returned to the
        // caller.
        supabase.from("feedback_submissions").insert(
            FeedbackInsertDto(
                user_id = feedback.userId,
                business_id = feedback.businessId,
                category = feedback.category,
                message = feedback.message,
                rating = feedback.rating,
                app_version = feedback.appVersion,
                platform = feedback.platform
            )
        )
    }
}
