/*
 * Holds three fixed composable lambdas for a barcode entry card, a prompt text and two icons, as
 * vals of an object, so each lambda is built once when the object initializes and stays the same
 * instance afterward.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ActiveBarcodeCardKt` {
  /**
   * Prompt text in the bodyLarge style, read from whatever MaterialTheme encloses the caller at
   * the time the lambda runs.
   */
  internal val `lambda$_773039907`: @Composable () -> Unit = {
    Text(text = "Type or scan barcode here...", style = MaterialTheme.typography.bodyLarge)
  }

  /**
   * A null contentDescription leaves this icon out of accessibility announcements, and its tint is
   * the theme's primary color.
   */
  internal val `lambda$459091388`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.QrCode, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
  }

  /**
   * Unlike the QR code icon, this one is announced as "Clear".
   */
  internal val `lambda$_1614220990`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Clear, contentDescription = "Clear")
  }
}
