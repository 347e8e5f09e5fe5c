package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private val MAX_FAILED_ATTEMPT_OPTIONS = listOf(3, 5, 10)
private val APP_LOCK_TIMEOUT_OPTIONS = listOf(1, 5, 15, 30)

/** How many wrong PINs or passwords are allowed before the lockout. */
@Composable
fun MaxFailedAttemptsSection(currentMax: Int, onMaxChange: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MAX_FAILED_ATTEMPT_OPTIONS.forEach { option ->
            FilterChip(
                selected = option == currentMax,
                onClick = { onMaxChange(option) },
                label = { Text("$option attempts") },
            )
        }
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** Multi-user sessions: timeout, auto sign-out and when the app asks for a PIN again. */
@Composable
fun SessionManagementSection(
    selectedTimeout: Int,
    autoLogoutEnabled: Boolean,
    requirePinOnAppOpen: Boolean,
    requirePinOnAppResume: Boolean,
    appLockTimeoutMinutes: Int,
    onSessionTimeoutChanged: (Int?) -> Unit,
    onAutoLogoutChange: (Boolean) -> Unit,
    onRequirePinOnAppOpenChange: (Boolean) -> Unit,
    onRequirePinOnAppResumeChange: (Boolean) -> Unit,
    onAppLockTimeoutChange: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SessionTimeoutSection(selectedTimeout = selectedTimeout, onTimeoutChanged = onSessionTimeoutChanged)
        SwitchRow("Sign out automatically when the session times out", autoLogoutEnabled, onAutoLogoutChange)
        SwitchRow("Ask for the PIN when the app opens", requirePinOnAppOpen, onRequirePinOnAppOpenChange)
        SwitchRow("Ask for the PIN when returning to the app", requirePinOnAppResume, onRequirePinOnAppResumeChange)
        Text("Lock the app after inactivity", style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            APP_LOCK_TIMEOUT_OPTIONS.forEach { minutes ->
                FilterChip(
                    selected = minutes == appLockTimeoutMinutes,
                    onClick = { onAppLockTimeoutChange(minutes) },
                    label = { Text("$minutes min") },
                )
            }
        }
    }
}
