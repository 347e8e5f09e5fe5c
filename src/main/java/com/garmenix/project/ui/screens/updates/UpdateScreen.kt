/*
 * Shows the app update screen: a status card, buttons that start an update check and a switch that
 * pauses automatic updates. UpdateScreenModel comes from Koin, and its state flow is collected so
 * the screen redraws on every change. updateStatusCopy turns the latest check result into the
 * title, body, tone and optional button label. Every user action goes to the model as an
 * UpdateScreenAction, and the screen never changes state itself.
 */
package com.garmenix.project.ui.screens.updates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * App updates: the installed and latest version, a manual check, and the auto-update pause.
 */
class UpdateScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails if this screen is composed outside a Voyager Navigator. The back
        // button relies on it to pop the screen.
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<UpdateScreenModel>()
        val state by screenModel.state.collectAsState()
        // The copy is rebuilt from checkResult on each recomposition, so the title, tone and extra
        // button always match the latest result.
        val copy = updateStatusCopy(state.checkResult)
        // Neutral uses Color.Unspecified, so the title falls back to the text's default colour
        // instead of a tone colour.
        val toneColor = when (copy.tone) {
            UpdateTone.Good -> MaterialTheme.colorScheme.primary
            UpdateTone.Action -> MaterialTheme.colorScheme.tertiary
            UpdateTone.Warning -> MaterialTheme.colorScheme.error
            UpdateTone.Neutral -> Color.Unspecified
        }
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navigator.pop() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("App updates", style = MaterialTheme.typography.titleLarge)
            }
            // widthIn(max = 640.dp) comes before fillMaxWidth, so the content fills narrow windows
            // but stops at 640dp on wide ones.
            Column(
                modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(copy.title, style = MaterialTheme.typography.titleMedium, color = toneColor)
                        Text(copy.body, style = MaterialTheme.typography.bodyMedium)
                        Text(versionLine(state), style = MaterialTheme.typography.bodySmall)
                        // The error line appears only while state.error is set, below the version
                        // line.
                        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                }
                // Both this button and the outlined one below are disabled while isChecking, so
                // this screen cannot start a second check before the first ends.
                if (copy.buttonLabel != null) {
                    // The desktop installs through its own updater; checking again picks it up.
                    Button(onClick = { screenModel.onAction(UpdateScreenAction.CheckForUpdates) }, enabled = !state.isChecking) {
                        Text(copy.buttonLabel)
                    }
                }
                OutlinedButton(
                    onClick = { screenModel.onAction(UpdateScreenAction.CheckForUpdates) },
                    enabled = !state.isChecking,
                ) { Text(if (state.isChecking) "Checking…" else "Check for updates") }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Pause automatic updates", style = MaterialTheme.typography.bodyLarge)
                        Text("Updates will only install when you check here.", style = MaterialTheme.typography.bodySmall)
                    }
                    // The switch sends a toggle rather than the value it offers. What it shows
                    // comes only from state.isAutoUpdatePaused once the model has updated.
                    Switch(
                        checked = state.isAutoUpdatePaused,
                        onCheckedChange = { screenModel.onAction(UpdateScreenAction.ToggleAutoUpdate) },
                    )
                }
            }
        }
    }
}
