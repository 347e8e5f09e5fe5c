/*
 * Shows a centred error panel with a fixed title, the message formatted by userFacingMessage, and
 * a Retry button. It holds no state, so clearing the error and reloading are up to the caller's
 * onRetry.
 */
package com.garmenix.project.ui.screens.composables.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.userFacingMessage

/*
  AccountsErrorState.kt
  ORA
 */

@Composable
fun AccountsErrorState(
  padding: PaddingValues,
  message: String,
  onRetry: () -> Unit
) {
  // The caller's padding is applied after fillMaxSize, so the panel is centred within the inset
  // area rather than the full screen.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .padding(padding),
    contentAlignment = Alignment.Center
  ) {
    // Keeps the title, message and button 8dp apart, centred across the width.
    Column(
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      Text(
        text = "Error Loading Data",
        style = MaterialTheme.typography.titleLarge,
        color = MaterialTheme.colorScheme.error
      )

      //  Format for display
      Text(
        text = userFacingMessage(message),
        style = MaterialTheme.typography.bodyMedium
      )

      // Calls onRetry and nothing else.
      Button(onClick = onRetry) {
        Text("Retry")
      }
    }
  }
}
