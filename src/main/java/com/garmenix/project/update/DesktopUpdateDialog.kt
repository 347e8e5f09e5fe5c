/*
 * Renders the desktop update prompts in Compose from a DesktopUpdateState. The entry composable
 * first checks showPrompt and the status, then picks either a ready-to-install dialog or a failure
 * dialog. Both dialogs share a shell that wraps their content in a Dialog holding a fixed-width
 * rounded Surface and a spaced column, and they use small badge, uppercase kicker and pill
 * helpers. User actions leave only through the onDismiss, onRetry and onInstall callbacks, and the
 * only state kept here is a remembered dismiss lambda. The mandatory and installing flags decide
 * whether back press, outside click and a "Not now" button can close a dialog.
 */
package com.garmenix.project.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.SystemUpdateAlt
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun DesktopUpdateDialog(
    state: DesktopUpdateState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onInstall: () -> Unit,
) {
    // Returning here means a false showPrompt hides every prompt, whatever the status.
    if (!state.showPrompt) return

    // Only ReadyToInstall and Failed compose a dialog, and any other status composes nothing.
    when (state.status) {
        // The ready prompt is only shown when the update is mandatory or already being installed.
        DesktopUpdateStatus.ReadyToInstall -> if (state.mandatory || state.installing) {
            UpdateReadyDialog(
                state = state,
                onDismiss = onDismiss,
                onInstall = onInstall,
            )
        }
        // A Failed status on its own shows nothing, because showFailurePrompt must also be true.
        DesktopUpdateStatus.Failed -> if (state.showFailurePrompt) {
            UpdateFailedDialog(
                state = state,
                onDismiss = onDismiss,
                onRetry = onRetry,
            )
        }
        else -> Unit
    }
}

@Composable
private fun UpdateReadyDialog(
    state: DesktopUpdateState,
    onDismiss: () -> Unit,
    onInstall: () -> Unit,
) {
    // When latestVersion is null the title reads "Ora the latest version is ready to install" and
    // the version line ends in the same phrase.
    val latest = state.latestVersion ?: "the latest version"
    // The dialog can be dismissed only when the update is optional and no install is running, so
    // mandatory=false with installing=true gives false and the user can't close it mid-install.
    UpdateDialogShell(
        dismissible = !state.mandatory && !state.installing,
        onDismiss = onDismiss,
    ) {
        UpdateDialogBadge(
            icon = Icons.Outlined.SystemUpdateAlt,
            tint = MaterialTheme.colorScheme.primary,
            background = MaterialTheme.colorScheme.primaryContainer,
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            UpdateDialogKicker(
                text = "Update ready",
                color = MaterialTheme.colorScheme.primary,
            )
            // The pill shares the kicker's row and appears only for mandatory updates.
            if (state.mandatory) RequiredPill()
        }

        Text(
            text = "Ora $latest is ready to install",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge,
        )

        Text(
            text = "It only takes a few seconds. Ora closes, updates itself and opens again, and everything you've saved stays on this device.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Empty or whitespace-only notes count as absent, so no empty "What's new" box is drawn.
        val notes = state.releaseNotes?.takeIf { it.isNotBlank() }
        if (notes != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        RoundedCornerShape(14.dp),
                    )
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "What's new",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    text = notes,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Shows the current version, two spaces, an arrow, two spaces and the latest version or
        // its fallback phrase.
        Text(
            text = "${state.currentVersion}  →  $latest",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This uses the same condition as the shell's dismissible flag, which keeps the button
            // in step with the back-press and outside-click behaviour.
            if (!state.mandatory && !state.installing) {
                TextButton(onClick = onDismiss) { Text("Not now") }
            }
            // The button is disabled while installing, so onInstall can't be clicked again, and
            // its label changes to a 16dp spinner followed by "Updating…".
            Button(
                onClick = onInstall,
                enabled = !state.installing,
            ) {
                if (state.installing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    Text("Updating…", modifier = Modifier.padding(start = 8.dp))
                } else {
                    Text("Restart and update")
                }
            }
        }
    }
}

@Composable
private fun UpdateFailedDialog(
    state: DesktopUpdateState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    // Unlike the ready dialog, only mandatory blocks dismissal here, and installing is not
    // checked.
    UpdateDialogShell(
        dismissible = !state.mandatory,
        onDismiss = onDismiss,
    ) {
        UpdateDialogBadge(
            icon = Icons.Outlined.ErrorOutline,
            tint = MaterialTheme.colorScheme.error,
            background = MaterialTheme.colorScheme.errorContainer,
        )

        UpdateDialogKicker(text = "Update", color = MaterialTheme.colorScheme.error)

        Text(
            text = "We couldn't finish the update",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge,
        )

        // A non-null errorMessage is shown exactly as given, and null falls back to the generic
        // sentence.
        Text(
            text = state.errorMessage
                ?: "Something went wrong while checking for or installing the update.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        Text(
            text = "Ora keeps working on ${state.currentVersion} in the meantime.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            // This mirrors the shell's dismissible flag, so a mandatory failure hides the button
            // just as it blocks back press and outside clicks.
            if (!state.mandatory) {
                TextButton(onClick = onDismiss) { Text("Not now") }
            }
            // Retry is always offered, so for a mandatory update it is the only button in the
            // dialog.
            Button(onClick = onRetry) { Text("Try again") }
        }
    }
}

@Composable
private fun UpdateDialogShell(
    dismissible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The lambda is remembered with dismissible and onDismiss as keys, so it is rebuilt when
    // either changes. It checks dismissible again, so any dismiss request made while the dialog
    // can't be dismissed is ignored, not only those from the paths that DialogProperties turns
    // off.
    val onDismissRequest = remember(dismissible, onDismiss) {
        { if (dismissible) onDismiss() }
    }

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
        ),
    ) {
        // The width is fixed at 440dp, while the height follows the column's content.
        Surface(
            modifier = Modifier.width(440.dp),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
            shadowElevation = 12.dp,
        ) {
            // The 12dp gap from spacedBy goes between every child the callers pass in, so the
            // callers add no spacing of their own.
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                content()
            }
        }
    }
}

@Composable
private fun UpdateDialogBadge(
    icon: ImageVector,
    tint: Color,
    background: Color,
) {
    // This draws a 52dp rounded square with the 28dp icon centred in it, which leaves a 12dp
    // margin on each side.
    Box(
        modifier = Modifier
            .size(52.dp)
            .background(background, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription marks the icon as decorative, and the kicker and title give
        // the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = tint,
        )
    }
}

@Composable
private fun UpdateDialogKicker(text: String, color: Color) {
    // Kotlin's uppercase() does not depend on the locale, so "Update ready" shows as "UPDATE
    // READY" on every device.
    Text(
        text = text.uppercase(),
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun RequiredPill() {
    // The background comes before the padding in the modifier chain, so the capsule fill also
    // covers the 8dp horizontal and 2dp vertical padding around the text.
    Text(
        text = "Required",
        modifier = Modifier
            .background(
                MaterialTheme.colorScheme.tertiaryContainer,
                shape = CircleShape,
            )
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}
