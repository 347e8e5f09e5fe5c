/*
 * Retries loading the user while no start screen is chosen and the active user or role is still
 * missing. Each call sends one reload action, waits three seconds, then bumps the shared counter,
 * so repeated calls stop after three attempts.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private suspend fun retryBusinessBootstrapFor13(
    startScreen: MutableState<Screen?>,
    userState: State<UserUiState>,
    autoRetryCount: MutableState<Int>,
    businessState: State<BusinessUiState>,
    authState: State<AuthenticationUiState>,
    userScreenModel: UserScreenModel,
    businessScreenModel: BusinessScreenModel,
) {
    if (startScreen.value != null) return
    val userResolved = userState.value.currentActiveUser != null && userState.value.userRole != null
    // Once both the user and the role are known, there is nothing left to reload.
    if (userResolved) return
    // At most three automatic reload attempts
    if (autoRetryCount.value >= 3) return
    val businessId = businessState.value.businessId
    // The auth state's user id wins, and the loaded user's id is the fallback.
    val userId = authState.value.currentUserId ?: userState.value.currentActiveUser?.userId
    // With a business id, users are refetched and, if a user id exists, observed. Without one, the
    // active business load is retried instead.
    if (businessId != null) {
        userScreenModel.onAction(UserAction.FetchUsers(businessId))
        if (userId != null) {
            userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))
        }
    } else {
        businessScreenModel.onAction(BusinessAction.RetryActiveBusinessLoad)
    }
    delay(3000.toDuration(DurationUnit.MILLISECONDS))
    // The counter rises only after the delay, so a call cancelled during the wait is not counted.
    autoRetryCount.value = autoRetryCount.value + 1
}
