/*
 * Draws a desktop update banner from a DesktopUpdateState. It is visible only while an update is
 * downloading, or when it is ready to install and the prompt is enabled. While downloading, it
 * shows a progress bar driven by the state's download progress. When ready, it shows the latest
 * version and a button that calls onInstall and is disabled while installing. Its colors switch
 * between primary-container and surface tones to match the case shown.
 */
package com.garmenix.project.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun DesktopUpdateBanner(
    state: DesktopUpdateState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onInstall: () -> Unit,
) {
    // The ready case needs both showPrompt and the ReadyToInstall status, while Downloading shows
    // even when showPrompt is false; since status holds one value, at most one case is true.
    val showReady = state.showPrompt && state.status == DesktopUpdateStatus.ReadyToInstall
    val showDownloading = state.status == DesktopUpdateStatus.Downloading
    // When neither case holds, the composable emits nothing, so callers can always include it.
    if (!showReady && !showDownloading) return

    val accentColor: Color = MaterialTheme.colorScheme.primary
    // The ready case uses a primary-container tint at 44% opacity; downloading uses an opaque high
    // surface container.
    val containerColor: Color = if (showReady) {
        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.44f)
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    val contentColor: Color = if (showReady) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        shape = RoundedCornerShape(14.dp),
        tonalElevation = 2.dp,
        shadowElevation = 2.dp,
    ) {
        // The background is painted inside the Surface, which clips it to the 14 dp rounded shape.
        Row(
            modifier = Modifier
                .background(containerColor)
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A weight of 1 gives the text column all width left over after the button, so a long
            // title is ellipsized instead of squeezing the button.
            Column(modifier = Modifier.weight(1f)) {
                // A null latestVersion becomes an empty string, so the title still renders.
                Text(
                    text = if (showReady) {
                        "Ora ${state.latestVersion.orEmpty()} is ready"
                    } else {
                        "Downloading update"
                    },
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = contentColor,
                )

                if (showDownloading) {
                    // The lambda is rebuilt whenever a new state arrives; a null downloadProgress
                    // draws as 0, an empty bar.
                    val progress = remember(state) { { state.downloadProgress ?: 0f } }
                    LinearProgressIndicator(
                        progress = progress,
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                        color = accentColor,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                    )
                }
            }

            if (showReady) {
                Button(
                    onClick = onInstall,
                    enabled = !state.installing,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    // The label changes while installing, and the button is disabled at the same
                    // time.
                    Text(if (state.installing) "Updating…" else "Restart and update")
                }
            }
        }
    }
}
