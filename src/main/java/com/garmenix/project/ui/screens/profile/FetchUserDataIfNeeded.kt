/*
 * Asks the user screen model to load the business's users and to observe the active user, but only
 * when that work is needed. lastFetchedKey remembers the user/business pair last requested, and
 * hasFetchedData is set to true once any request is made.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

internal suspend fun fetchUserDataIfNeeded(
    lastFetchedKey: MutableState<String?>,
    userScreenModel: UserScreenModel,
    userState: State<UserUiState>,
    authState: State<AuthenticationUiState>,
    businessState: State<BusinessUiState>,
    hasFetchedData: MutableState<Boolean>,
) {
    // Falls back from the loaded user to the active operator id, then to the signed-in user id.
    val activeUserId =
        userState.value.currentActiveUser?.userId
            ?: userState.value.activeOperatorId
            ?: authState.value.currentUserId
    val businessId = businessState.value.businessId
    // For example, user u1 in business b7 gives the key "u1-b7".
    val fetchKey = "$activeUserId-$businessId"

    // Refetch when the user/business pair changed or the active user is not loaded yet.
    if (activeUserId != null &&
        businessId != null &&
        (lastFetchedKey.value != fetchKey || userState.value.currentActiveUser == null)
    ) {
        userScreenModel.onAction(UserAction.FetchUsers(businessId))
        userScreenModel.onAction(UserAction.ObserveUser(activeUserId, businessId))
        // The key is stored only after both actions have been sent.
        lastFetchedKey.value = fetchKey
        hasFetchedData.value = true
    }
}
