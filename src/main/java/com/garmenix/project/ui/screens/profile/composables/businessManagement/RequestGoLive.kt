/*
 * Sends a go-live request for a business and mirrors its progress into caller-owned Compose states
 * for loading, error text and success.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.friendlyErrorMessage

internal suspend fun requestGoLive(
    onRequestGoLive: suspend (String) -> Result<Unit>,
    business: BusinessDomain,
    isRequestingGoLive: MutableState<Boolean>,
    goLiveRequestError: MutableState<String?>,
    goLiveRequestSent: MutableState<Boolean>,
) {
    isRequestingGoLive.value = true
    // Clears an earlier error so a retry shows no stale text.
    goLiveRequestError.value = null
    val result = onRequestGoLive(business.businessId)
    isRequestingGoLive.value = false
    if (result.isSuccess) {
        goLiveRequestSent.value = true
    } else {
        // On failure the sent flag keeps its earlier value; only the error text changes.
        goLiveRequestError.value = "Couldn't send the activation request. " +
            friendlyErrorMessage(result.exceptionOrNull()?.message)
    }
}
