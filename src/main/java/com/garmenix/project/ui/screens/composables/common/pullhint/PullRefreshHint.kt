/*
 * Shows a dismissible banner that asks the user to pull down, worded either around a count of
 * pending changes or as a general refresh prompt. Each non-null hint and its count are copied into
 * a remembered holder before AnimatedVisibility reads them, so the exit animation still draws the
 * last message after the caller passes null.
 */
package com.garmenix.project.ui.screens.composables.common.pullhint

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The pull-to-refresh coaching banner. A null [hint] hides it; the last hint stays on screen while
 * the banner animates out.
 */
@Composable
fun PullRefreshHint(
    hint: PullRefreshHintKind?,
    pendingChangeCount: Int,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept across recompositions so the banner still has text while it animates out; the shown
    // code only writes to it and never clears it.
    val lastShown = remember { LastShownHint() }
    if (hint != null) {
        lastShown.hint = hint
        lastShown.count = pendingChangeCount
    }
    AnimatedVisibility(visible = hint != null, modifier = modifier) {
        // The text is read from the holder, not from hint, because hint is already null during the
        // exit animation; every kind other than PENDING_CHANGES gets the generic text.
        val message = when (lastShown.hint) {
            PullRefreshHintKind.PENDING_CHANGES -> {
                // Example: a count of 1 gives "1 change waits to sync", 3 gives "3 changes wait to
                // sync", and 0 also takes the plural form.
                val noun = if (lastShown.count == 1) "change waits" else "changes wait"
                "${lastShown.count} $noun to sync. Pull down to sync now."
            }
            else -> "Pull down to refresh and sync your data."
        }
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            shadowElevation = 4.dp,
        ) {
            Row(modifier = Modifier.padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(message, style = MaterialTheme.typography.bodyMedium)
                IconButton(onClick = onDismiss, content = dismissHintIcon)
            }
        }
    }
}
