/*
 * Shows the profile-editing UI by getting a UserScreenModel from Koin, collecting its state so the
 * UI recomposes on each new value, and passing the model, that state and the navigator to
 * EditProfileScreenContent, which draws the screen.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.ui.screens.profile.composables.EditProfileScreenContent
import com.garmenix.project.ui.screens.user.UserScreenModel

class EditProfileScreen : Screen {

    @Composable
    override fun Content() {
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val userState by userScreenModel.state.collectAsState()
        // currentOrThrow throws if no Navigator is provided in the composition.
        val navigator = LocalNavigator.currentOrThrow

        EditProfileScreenContent(
            userScreenModel = userScreenModel,
            userState = userState,
            navigator = navigator,
        )
    }
}
