/*
 * Keeps four parameterless composable lambdas, three icons and one warning label, as single vals
 * of an object, created once when the object is first used. None of them takes arguments, so they
 * carry no per-item state. Theme values such as the error color and the labelSmall style are
 * looked up each time a lambda runs.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$OrderItemCardKt` {
  /**
   * Delete glyph tinted with the theme error color and announced as "Remove", not "Delete".
   */
  internal val `lambda$_887531757`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Delete, contentDescription = "Remove", tint = MaterialTheme.colorScheme.error)
  }

  /**
   * Remove glyph announced as "Decrease". No tint is given, so Icon's default tint applies.
   */
  internal val `lambda$_1738804776`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Remove, contentDescription = "Decrease")
  }

  /**
   * Add glyph announced as "Increase", also with the default tint.
   */
  internal val `lambda$_1203297471`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = "Increase")
  }

  /**
   * Fixed warning label with 8dp padding on the sides and 4dp above and below. It has no condition
   * of its own, so whether it appears depends only on the caller.
   */
  internal val `lambda$1767041375`: @Composable () -> Unit = {
    Text(text = "⚠ Maximum stock reached", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), style = MaterialTheme.typography.labelSmall)
  }
}
