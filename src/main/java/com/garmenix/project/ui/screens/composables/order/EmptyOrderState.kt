/*
 * Shows a centred "No orders" heading over an explanation that callers can replace; by default it
 * says that completed sales appear here.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Shown in place of the orders list when there is nothing to list; [message] explains why. */
@Composable
fun EmptyOrderState(message: String = "No orders yet. Completed sales show up here.") {
    // spacedBy with a centre alignment centres the heading and message as one group, 12dp apart,
    // in the full space.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("No orders", style = MaterialTheme.typography.titleMedium)
        // The message is centre-aligned, so a long custom explanation wraps into centred lines.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
