/*
 * Provides two fixed-size Material icon composables that take no parameters, so callers cannot
 * change their size or descriptions.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays an account tree icon.
 */
@Composable
fun AccountTreeIcon() {
    // The null content description leaves this icon out of accessibility announcements, marking it
    // as decorative.
    Icon(
        imageVector = Icons.Default.AccountTree,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}

/**
 * Displays a clear/remove icon.
 */
@Composable
fun ClearIcon() {
    // Unlike the 16dp icon above, this one is 14dp and is announced as "Clear" by screen readers.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Clear",
        modifier = Modifier.size(14.dp)
    )
}
