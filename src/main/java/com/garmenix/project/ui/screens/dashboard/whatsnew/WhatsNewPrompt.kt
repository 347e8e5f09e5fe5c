/*
 * Decides between two dialogs from the given state. Pending changelog entries take priority: while
 * any are present the tip dialog is not shown, even when a tip is set. Dismissing a dialog by
 * tapping outside it sends the same action as its Close or Not now button, so the caller sees one
 * path for each way out.
 */
package com.garmenix.project.ui.screens.dashboard.whatsnew

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shows the unseen changelog entries, or else the due feature tip; nothing when neither is set.
 * Every button reports back through [onAction].
 */
@Composable
fun WhatsNewPrompt(state: WhatsNewUiState, onAction: (WhatsNewAction) -> Unit) {
    // Copying the tip into a local val lets the second branch and the dialog lambdas use it as
    // non-null after the check.
    val tip = state.tip
    when {
        // when picks the first true branch, so this order makes updates win over the tip; with
        // neither set, no branch runs and nothing is drawn.
        state.updates.isNotEmpty() -> AlertDialog(
            onDismissRequest = { onAction(WhatsNewAction.DismissUpdates) },
            title = { Text("What's new") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The list is capped at WHATS_NEW_MAX_VISIBLE entries; any further entries can
                    // be reached only through See all. A shorter list is shown whole.
                    state.updates.take(WHATS_NEW_MAX_VISIBLE).forEach { entry ->
                        Column {
                            Text(entry.title, fontWeight = FontWeight.SemiBold)
                            Text(entry.date, style = MaterialTheme.typography.labelSmall)
                            Text(entry.summary, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { onAction(WhatsNewAction.SeeAllUpdates) }) { Text("See all") }
            },
            dismissButton = {
                TextButton(onClick = { onAction(WhatsNewAction.DismissUpdates) }) { Text("Close") }
            },
        )

        tip != null -> AlertDialog(
            onDismissRequest = { onAction(WhatsNewAction.DismissTip) },
            title = { Text(tip.title) },
            text = { Text(tip.body) },
            confirmButton = {
                TextButton(onClick = { onAction(WhatsNewAction.OpenTip) }) { Text("Show me") }
            },
            dismissButton = {
                TextButton(onClick = { onAction(WhatsNewAction.DismissTip) }) { Text("Not now") }
            },
        )
    }
}
