/*
 * Renders the profile editing screen: a scaffold with a back button over a lazy list holding an
 * optional success banner, a photo card and a personal info card. Every edit goes to
 * UserScreenModel as a UserAction, while the screen reads only the UserUiState passed in, so what
 * it shows changes only when the caller supplies a new state. A local flag shows the success
 * banner for three seconds after a photo pick or save. Leaving edit mode sends an ObserveUser
 * action, and the connectivity status from an injected NetworkMonitor is handed to the info card.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreenContent(
  userScreenModel: UserScreenModel,
  userState: UserUiState,
  navigator: Navigator
) {
  // Set true only by the photo-pick and save callbacks below, and cleared by the timer effect.
  var showSuccess by remember { mutableStateOf(false) }
  val networkMonitor = koinInject<NetworkMonitor>()
  // Collected as state, so a change in connectivity recomposes the screen and reaches
  // PersonalInfoCard.
  val isConnected by networkMonitor.isConnected.collectAsState()

  // Keyed on the flag, so setting it true starts a 3000 ms timer; setting it true again while it
  // is already true does not restart the timer.
  LaunchedEffect(showSuccess) {
    if (showSuccess) {
      delay(3000)
      showSuccess = false
    }
  }

  // Re-observe the current user whenever edit mode is left
  LaunchedEffect(userState.isEditMode) {
    // Also runs on first composition, so a screen that opens outside edit mode observes the user
    // at once; save and cancel both set edit mode false and so trigger it again.
    if (!userState.isEditMode) {
      userState.currentActiveUser?.let {
        userScreenModel.onAction(
          UserAction.ObserveUser(it.userId, it.businessId)
        )
      }
    }
  }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text("Profile") },
        navigationIcon = { BackButton(onClick = { navigator.pop() }) }
      )
    }
  ) { paddingValues ->
    LazyColumn(
      modifier = Modifier
        .fillMaxWidth()
        .padding(paddingValues)
        .background(MaterialTheme.colorScheme.background),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
      // Placed as the first item, so while visible it pushes both cards down.
      if (showSuccess) {
        item {
          OraSuccessAlert(
            message = "Changes saved successfully"
          )
        }
      }

      item {
        // With no active user, both items render nothing. Removing the photo updates the observed
        // profile first, then sends the update with null bytes, and shows no banner.
        userState.currentActiveUser?.let { user ->
          ProfilePhotoCard(
            user = user,
            loading = userState.isLoading,
            error = userState.error,
            onImageSelected = { bytes ->
              userScreenModel.onAction(
                UserAction.UpdateUserWithImage(user, bytes)
              )
              showSuccess = true
            },
            onRemoveImage = {
              val updatedUser = user.copy(profilePicture = null)
              userScreenModel.onAction(UserAction.UpdateProfileObserver(updatedUser))
              userScreenModel.onAction(UserAction.UpdateUserWithImage(updatedUser, null))
            },
            onDismissError = {
              userScreenModel.onAction(UserAction.ClearErrorMessage)
            }
          )
        }
      }

      // Save sends the user captured at this composition with the pending image bytes, then leaves
      // edit mode; cancel leaves edit mode and clears the pending bytes.
      item {
        userState.currentActiveUser?.let { user ->
          PersonalInfoCard(
            profileData = user,
            isEditing = userState.isEditMode,
            onProfileChange = { updatedUser ->
              userScreenModel.onAction(UserAction.UpdateProfileObserver(updatedUser))
            },
            onEditToggle = { editMode ->
              userScreenModel.onAction(UserAction.ToggleIsEditMode(editMode))
            },
            isConnected = isConnected,
            onSave = {
              userScreenModel.onAction(
                UserAction.UpdateUserWithImage(
                  user,
                  userState.profileImageBytes
                )
              )
              userScreenModel.onAction(UserAction.ToggleIsEditMode(false))
              showSuccess = true
            },
            onCancel = {
              userScreenModel.onAction(UserAction.ToggleIsEditMode(false))
              userScreenModel.onAction(UserAction.SetProfileImageBytes(null))
            },
            userState = userState
          )
        }
      }
    }
  }
}
