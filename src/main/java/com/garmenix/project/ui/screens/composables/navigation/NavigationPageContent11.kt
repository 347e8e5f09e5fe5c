/*
 * Sets the start screen from the signed-in user's role by asking the access manager for that
 * role's default screen.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.user.UserUiState

private suspend fun setStartScreenFor11(
    userState: State<UserUiState>,
    accessManagerUseCase: AccessManagerUseCase,
    startScreen: MutableState<Screen?>,
) {
    val role = userState.value.userRole
    // A null role leaves startScreen as it was.
    if (role != null) {
        startScreen.value = accessManagerUseCase.getDefaultScreen(role)
    }
}
