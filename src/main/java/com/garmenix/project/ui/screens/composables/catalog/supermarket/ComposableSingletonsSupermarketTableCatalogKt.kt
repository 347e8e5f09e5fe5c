/*
 * Holds two composable lambdas for the supermarket table catalog: a decorative scanner icon and
 * the content of a payment row. The second one takes RowScope as its receiver, so it can only be
 * invoked where a RowScope is available. Its children are placed side by side in the order they
 * are declared. Both are object vals, created once.
 */
package com.garmenix.project.ui.screens.composables.catalog.supermarket

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object `ComposableSingletons$SupermarketTableCatalogKt` {
  /**
   * The 12dp padding on every side adds 24dp in each direction, so with Icon's default 24dp size
   * the icon fills 48dp square. Its null description means accessibility skips it.
   */
  internal val `lambda$556883851`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.QrCodeScanner, contentDescription = null, modifier = Modifier.padding(12.dp),
        tint = MaterialTheme.colorScheme.primary)
  }

  /**
   * The 24dp icon plus the 8dp spacer put the bold titleMedium label 32dp from the row's start.
   * Because the icon's description is null, the label text is what gets spoken.
   */
  internal val `lambda$_697578064`: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Payment, contentDescription = null, modifier = Modifier.size(24.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Proceed to Payment", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
  }
}
