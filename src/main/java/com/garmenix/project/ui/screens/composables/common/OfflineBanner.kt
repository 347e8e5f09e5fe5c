package com.garmenix.project.ui.screens.composables.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * A banner that tells the user what state the app is in relative to the
 * network.
 *
 * Three visible states:
 *  - **Offline** (tertiary container): no network, cached data is shown and
 *    changes will sync when reconnected.
 *  - **Reconnected / syncing** (secondary container): the network just came
 *    back. After [_RECONNECT_BANNER_DELAY_MS] the banner is dismissed
 *    automatically.
 *  - **Online**: the banner is hidden entirely.
 *
 * @param isOffline `true` when the device currently has no network
 *   connectivity.
 * @param modifier  Applied to the outer [AnimatedVisibility] so callers can
 *   control sizing/placement.
 */
@Composable
fun OfflineBanner(
    isOffline: Boolean,
    modifier: Modifier = Modifier,
) {
    var isReconnecting by remember { mutableStateOf(false) }
    // Whether the device has been offline since the last syncing window started.
    var wasOffline by remember { mutableStateOf(false) }

    // Keyed on isOffline, so going offline again cancels a running delay; the finally block then
    // clears the syncing state and it cannot outlive the reconnect.
    LaunchedEffect(isOffline) {
        // Keeps a syncing window that is already running from being restarted, so it ends 3 s
        // after it began.
        if (!isOffline && isReconnecting) return@LaunchedEffect
        if (isOffline) wasOffline = true
        if (!isOffline && wasOffline) {
            wasOffline = false
            // Set before the delay so the banner appears at once and stays up while the delay
            // runs.
            isReconnecting = true
            try {
                delay(_RECONNECT_BANNER_DELAY_MS)
            } finally {
                // Also reset when the effect is cancelled by going offline again
                isReconnecting = false
            }
        }
    }

    // Stays visible through the whole syncing window, not just while offline.
    val showBanner = isOffline || isReconnecting
    // Needs !isOffline as well: the effect clears isReconnecting only after it is cancelled, so
    // for a frame both flags can be true, and the offline styling must win then.
    val onReconnect = !isOffline && isReconnecting

    AnimatedVisibility(
        visible = showBanner,
        modifier = modifier,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (onReconnect) MaterialTheme.colorScheme.secondaryContainer
                    else MaterialTheme.colorScheme.tertiaryContainer,
                )
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (onReconnect) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "Reconnected — syncing changes…",
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                // Decorative only; the Text beside it carries the meaning for accessibility
                // services.
                Icon(
                    imageVector = Icons.Outlined.CloudOff,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onTertiaryContainer,
                )
                Text(
                    text = "Offline — showing cached data. Changes will sync when reconnected.",
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** How long to show the "syncing" banner after reconnecting. */
private const val _RECONNECT_BANNER_DELAY_MS = 3_000L
