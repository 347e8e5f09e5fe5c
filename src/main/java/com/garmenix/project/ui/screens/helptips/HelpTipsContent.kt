/*
 * Draws the help screen from [HelpTipsUiState]: a header with a back button, then either a loading
 * spinner or the settings. The settings hold a switch for guided tips, a list of screens with
 * their seen status and a Replay button each, and a button that resets every tip. Every control
 * sends a [HelpTipsAction] through [onAction]; the state is never changed here, so the switch and
 * the seen labels move only after the caller supplies new state. Back is the one control that goes
 * straight to its own callback.
 */
package com.garmenix.project.ui.screens.helptips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Help and tips: turn the guided tips on or off, and replay the tour of any screen.
 */
@Composable
fun HelpTipsContent(
    state: HelpTipsUiState,
    onAction: (HelpTipsAction) -> Unit,
    onBackClick: () -> Unit,
) {
    // The header row sits above the loading check, so Back works even while loading.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text("Help & tips", style = MaterialTheme.typography.titleLarge)
        }
        // While loading, only the header and a spinner are drawn.
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.padding(24.dp))
            // return@Column leaves the outer Column's content lambda, so the settings below are
            // not composed until loading ends.
            return@Column
        }
        // widthIn(max = 640.dp) keeps the settings readable on wide windows; on narrower screens
        // fillMaxWidth takes the whole width.
        Column(modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(top = 12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Show tips", style = MaterialTheme.typography.titleMedium)
                    Text("Guided tours the first time you open a screen.", style = MaterialTheme.typography.bodySmall)
                }
                // The switch shows state.tipsEnabled and only sends SetTipsEnabled with the new
                // value.
                Switch(checked = state.tipsEnabled, onCheckedChange = { onAction(HelpTipsAction.SetTipsEnabled(it)) })
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rows are keyed by screen key, so each row keeps its identity when the list
                // changes; LazyColumn requires these keys to be unique.
                items(state.screens, key = { it.screen.key }) { status ->
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(status.screen.title, style = MaterialTheme.typography.bodyLarge)
                            // isSeen picks between the two status texts shown under each screen's
                            // title.
                            Text(if (status.isSeen) "Seen" else "Not seen yet", style = MaterialTheme.typography.bodySmall)
                        }
                        // Replay sends the row's screen, so the caller knows which tour to play
                        // again.
                        TextButton(onClick = { onAction(HelpTipsAction.Replay(status.screen)) }) { Text("Replay") }
                    }
                }
            }
            // ResetAll carries no screen and covers every tip at once.
            OutlinedButton(onClick = { onAction(HelpTipsAction.ResetAll) }, modifier = Modifier.padding(top = 12.dp)) {
                Text("Show all tips again")
            }
        }
    }
}
