package com.garmenix.project.ui.screens.composables.common.pullhint

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.utils.getPlatformName

/**
 * Overlay that shows the pull-to-refresh hint pinned to the top of the enclosing [BoxScope].
 * Hosts only provide the [state] and the [onAction] dispatcher.
 *
 * The hint is shown on touch platforms only; on desktop nothing is rendered.
 */
@Composable
fun BoxScope.PullRefreshHintOverlay(
    state: PullRefreshHintUiState,
    onAction: (PullRefreshHintAction) -> Unit,
) {
    // Resolved once: the platform never changes at runtime.
    val isTouchPlatform = remember { getPlatformName() != "Desktop" }
    // Any platform name other than exactly "Desktop" counts as touch. Returning here also means
    // Dismiss is never dispatched on desktop.
    if (!isTouchPlatform) return

    // This overlay keeps no state of its own, so the hint stays on screen until the host handles
    // Dismiss and updates [state].
    PullRefreshHint(
        hint = state.hint,
        pendingChangeCount = state.pendingChangeCount,
        onDismiss = { onAction(PullRefreshHintAction.Dismiss) },
        modifier =
            Modifier
                .align(Alignment.TopCenter)
                .padding(start = 16.dp, top = 12.dp, end = 16.dp),
    )
}
