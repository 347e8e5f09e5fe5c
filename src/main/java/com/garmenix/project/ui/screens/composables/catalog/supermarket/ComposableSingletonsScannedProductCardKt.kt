/*
 * Provides three small icon lambdas, each fixed at 16dp through Modifier.size, held as single vals
 * of an object so the same instances persist. Every icon has a content description, so screen
 * readers announce all three.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ScannedProductCardKt` {
  /**
   * A 16dp Remove glyph announced as "Decrease", with no tint set, so Icon's default tint applies.
   */
  internal val `lambda$614442151`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Remove, contentDescription = "Decrease", modifier = Modifier.size(16.dp))
  }

  internal val `lambda$_138311266`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = "Increase", modifier = Modifier.size(16.dp))
  }

  /**
   * Delete glyph announced as "Remove". Unlike the delete icon in the OrderItemCard object, it has
   * no error tint.
   */
  internal val `lambda$1413343263`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Delete, contentDescription = "Remove", modifier = Modifier.size(16.dp))
  }
}
