package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.StarRate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.ImageAvatar
import com.garmenix.project.ui.screens.profile.EditProfileScreen
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.AppWebUrls

/** The signed-in operator: photo, name, role and email, with edit and switch-user actions. */
@Composable
fun ProfileCard(
    user: UserDomain?,
    navigator: Navigator,
    onSwitchUser: () -> Unit,
    authState: AuthenticationUiState,
    userState: UserUiState,
    horizontalPadding: Dp,
    isTablet: Boolean,
    isDesktop: Boolean,
    profilePictureSize: Dp,
) {
    val name = user?.displayName.orEmpty()
    DesktopCard(modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ImageAvatar(
                name = name,
                imageUrl = user?.profilePicture,
                size = profilePictureSize,
                contentDescription = "Profile photo",
                circle = true,
            )
            Text(name.ifBlank { "Signed in" }, style = MaterialTheme.typography.titleLarge)
            userState.userRole?.let { role ->
                Text(role.customRoleName ?: role.roleName.name.lowercase().replaceFirstChar { it.uppercase() })
            }
            user?.email?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { navigator.push(EditProfileScreen()) }, enabled = !authState.isLoggingOut) {
                    Text("Edit profile")
                }
                // Switching operator needs other staff on this business.
                if (userState.usersList.size > 1) {
                    OutlinedButton(onClick = onSwitchUser, enabled = !authState.isLoggingOut) { Text("Switch user") }
                }
            }
        }
    }
}

/** Sign out, with progress while the pending data syncs first. */
@Composable
fun ProfileFooterCard(
    onLogOutClicked: () -> Unit,
    isLoggingOut: Boolean,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier,
) {
    DesktopCard(modifier = modifier.fillMaxWidth()) {
        Button(
            onClick = onLogOutClicked,
            enabled = !isLoggingOut,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
        ) {
            if (isLoggingOut) CircularProgressIndicator(modifier = Modifier.size(18.dp)) else Text("Log out")
        }
    }
}

/** Opens the store listing so the owner can rate the app. */
@Composable
fun ProfileRateOraItem(isDesktop: Boolean, uriHandler: UriHandler) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { runCatching { uriHandler.openUri(AppWebUrls.PLAY_STORE_URL) } }
            .padding(vertical = if (isDesktop) 14.dp else 10.dp),
        horizontalArrangement = Arrangement.spacedBy(if (isDesktop) 16.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.StarRate, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column {
            Text("Rate Ora", style = MaterialTheme.typography.bodyLarge)
            Text("Tell other shop owners what you think", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Confirms signing out; pending data syncs before the session ends. */
@Composable
fun LogOutDialog(onDismiss: () -> Unit, onLogout: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onLogout) { Text("Log out") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Log out?") },
        text = { Text("Unsynced sales are sent before you are signed out.") },
    )
}
