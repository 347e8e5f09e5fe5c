/*
 * Clears the refresh flag 300 ms after user loading has finished. If no refresh is active, or
 * loading is still running, nothing changes.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.user.UserUiState

import kotlinx.coroutines.delay

internal suspend fun resetRefreshingAfterDelay(
    isRefreshing: MutableState<Boolean>,
    userState: State<UserUiState>,
) {
    if (isRefreshing.value && !userState.value.isLoading) {
        delay(300)
        isRefreshing.value = false
    }
}
