/*
 * Shows an update banner only while an update is downloading, or when one is ready to install and
 * the prompt flag is set. The `expanded` flag cross-fades between a compact icon tile and a full
 * card. The card shows a title, a percent or version subtitle, a progress bar while downloading,
 * and a button that calls `onInstall` when ready. All content is derived from the single
 * `DesktopUpdateState` passed in, so the caller recomposes it by supplying a new state.
 */
package com.garmenix.project.update

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun DesktopUpdateRailBanner(
    state: DesktopUpdateState,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onInstall: () -> Unit,
) {
    // `showPrompt` gates only the ready case: `showPrompt` false with `ReadyToInstall` hides the
    // banner, while `showPrompt` false with `Downloading` still shows it. Any other status hides
    // it.
    val show =
        (state.showPrompt && state.status == DesktopUpdateStatus.ReadyToInstall) ||
            state.status == DesktopUpdateStatus.Downloading
    // Nothing is emitted on this path, so the banner takes no space in the caller's layout.
    if (!show) return

    // A status cannot equal both values, and `show` already passed, so exactly one of these flags
    // is true from here on. Each `else` branch below therefore means the other case.
    val isReady = state.showPrompt && state.status == DesktopUpdateStatus.ReadyToInstall
    val isDownloading = state.status == DesktopUpdateStatus.Downloading
    val accentColor = MaterialTheme.colorScheme.primary
    // The ready state gets a translucent primary tint to stand out; downloading uses the neutral
    // surface colour.
    val containerColor =
        if (isReady) {
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.44f)
        } else {
            MaterialTheme.colorScheme.surfaceContainerHigh
        }
    val contentColor =
        if (isReady) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    val title = if (isReady) "Update ready" else "Downloading update"

    // Only `expanded` is the animation target, so changes inside `state` update the current layout
    // in place without a transition. Toggling `expanded` fades the new layout in over 200 ms while
    // the old one fades out over 160 ms.
    AnimatedContent(
        targetState = expanded,
        transitionSpec = {
            fadeIn(animationSpec = tween(200)) togetherWith
                fadeOut(animationSpec = tween(160))
        },
        label = "updateBannerExpand",
    ) { isExpanded ->
        if (!isExpanded) {
            // The collapsed form has no text, only a 20dp indicator centred in a tinted rounded
            // tile.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier =
                        Modifier
                            .background(accentColor.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                            .padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner is given no progress value, so it runs indeterminately even when
                    // a percentage is known. Unlike the icon branch, it carries no content
                    // description.
                    if (isDownloading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = accentColor,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.SystemUpdate,
                            contentDescription = title,
                            modifier = Modifier.size(20.dp),
                            tint = accentColor,
                        )
                    }
                }
            }
        } else {
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                shape = RoundedCornerShape(14.dp),
                tonalElevation = 2.dp,
                shadowElevation = 2.dp,
                border = BorderStroke(1.dp, accentColor.copy(alpha = 0.24f)),
            ) {
                // The container tint is painted on this `Column` inside the `Surface`, so the
                // Surface's 14dp rounded shape clips it.
                Column(
                    modifier =
                        Modifier
                            .background(containerColor)
                            .fillMaxWidth()
                            .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier =
                                Modifier
                                    .size(32.dp)
                                    .background(accentColor.copy(alpha = 0.14f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // No description is set because the title text beside the icon already
                            // names the banner.
                            Icon(
                                imageVector = Icons.Outlined.SystemUpdate,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = accentColor,
                            )
                        }
                        // The weight gives the text column the rest of the row after the 32dp
                        // tile, so a long title ellipsizes instead of pushing the row wider.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = title,
                                color = contentColor,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.labelLarge,
                            )
                            val subtitle =
                                when {
                                    // The fraction is scaled and truncated: 0.457 gives 45.7,
                                    // which prints as "45%". A null progress shows "0%".
                                    isDownloading ->
                                        "${((state.downloadProgress ?: 0f) * 100).toInt()}%"
                                    else -> "Version ${state.latestVersion.orEmpty()}"
                                }
                            // While the banner is ready, a null `latestVersion` prints "Version"
                            // followed by an empty string.
                            Text(
                                text = subtitle,
                                color = contentColor.copy(alpha = 0.75f),
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }

                    // The bar appears only in the downloading case, under the header row.
                    if (isDownloading) {
                        val trackColor = MaterialTheme.colorScheme.surfaceVariant
                        // Reads the current progress on every draw instead of caching one value
                        val progress = remember(state) { { state.downloadProgress ?: 0f } }
                        // Here the lambda overload makes the bar determinate, unlike the collapsed
                        // spinner. It falls back to 0 while progress is null.
                        LinearProgressIndicator(
                            progress = progress,
                            modifier = Modifier.fillMaxWidth(),
                            color = accentColor,
                            trackColor = trackColor,
                        )
                    }

                    // The button is disabled while `state.installing` is true, so `onInstall`
                    // cannot fire again until the caller clears that flag. Its label switches to
                    // "Updating…" in the meantime.
                    if (isReady) {
                        Button(
                            onClick = onInstall,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.installing,
                            colors =
                                ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                ),
                        ) {
                            Text(
                                if (state.installing) "Updating…" else "Restart and update",
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
