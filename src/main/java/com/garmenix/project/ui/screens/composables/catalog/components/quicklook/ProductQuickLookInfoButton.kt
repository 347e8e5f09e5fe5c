/*
 * Shows a 28 dp icon button with an outlined info icon drawn at 16 dp in the muted
 * onSurfaceVariant tint. It holds no open state, so whether a tap opens or closes the quick look
 * is decided by the caller's onClick.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Small "i" beside a product name that opens or closes its quick look. */
@Composable
fun ProductQuickLookInfoButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    IconButton(onClick = onClick, modifier = modifier.size(28.dp)) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = "Product quick look",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(16.dp),
        )
    }
}
