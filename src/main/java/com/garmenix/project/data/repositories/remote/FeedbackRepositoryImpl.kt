/*
 * Submits user feedback after working out who is sending it. The user id comes from the auth
 * client and the business id from the current stored preference, and both must be non-blank before
 * anything is inserted. App version and platform are attached from ConfigUtils, and the storage
 * result is reduced to Unit or an error message.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.domain.repositories.FeedbackRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackInsert
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorage
import com.garmenix.project.ui.utils.ConfigUtils

import kotlinx.coroutines.flow.first

class FeedbackRepositoryImpl(
    private val storage: FeedbackStorage,
    private val authClient: AuthClient,
    private val preferenceRepository: PreferenceRepository
) : FeedbackRepository {

    override suspend fun submitFeedback(category: String, message: String, rating: Int): DataResult<Unit> {
        // A missing user becomes an empty string, so the single blank check below handles both
        // missing ids.
        val userId = authClient.getCurrentUser()?.id ?: ""
        // first() reads only the current stored value instead of observing changes. A null becomes
        // empty and whitespace is trimmed, so a stored value of only spaces counts as missing.
        val businessId = preferenceRepository.readBusinessId().first().orEmpty().trim()

        if (userId.isBlank() || businessId.isBlank()) {
            return DataResult.Error("Your account or business could not be identified")
        }

        return when (val result = storage.insert(FeedbackInsert(
                userId = userId,
                businessId = businessId,
                category = category,
                message = message,
                rating = rating,
                appVersion = ConfigUtils.appVersion,
                platform = ConfigUtils.platform
            ))) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}
