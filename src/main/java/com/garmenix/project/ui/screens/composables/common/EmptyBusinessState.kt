/*
 * Fills its parent with a centred placeholder message and a single button. The button hands
 * control to the caller's add-business action. The composable holds no state, so any navigation or
 * dialog opened from here belongs to the caller.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.FormTokens

/** Shown when the account has no business yet; the button starts adding one. */
@Composable
fun EmptyBusinessState(onAddBusiness: () -> Unit) {
    // spacedBy with CenterVertically both puts 12dp between the three children and centres them as
    // one block in the full-height column. The 32dp padding keeps the centred text away from the
    // screen edges.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("No business yet", style = MaterialTheme.typography.titleMedium)
        // Center alignment matters only when the sentence wraps onto more than one line on narrow
        // screens.
        Text(
            "Add your business to start selling and tracking stock.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(onClick = onAddBusiness, shape = FormTokens.buttonShape) { Text("Add business") }
    }
}
