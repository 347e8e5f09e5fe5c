/*
 * Holds two shared composable lambdas: a lock icon tinted for the primary container color, and a
 * row-scoped text slot reading "Not now". Each lives as a field of one object, so it is created
 * once and reused.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$HistoryUpgradeSheetKt` {
    /**
     * Padding comes before size, so the 8 dp padding surrounds the 16 dp icon for a 32 dp
     * footprint; the null content description leaves the icon unannounced by accessibility
     * services.
     */
    internal val `lambda$-2144779190`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.padding(8.dp).size(16.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }

    /**
     * The RowScope receiver means this lambda fits a slot that lays out its content in a row.
     */
    internal val `lambda$-777926988`: @Composable RowScope.() -> Unit = {
        Text(text = "Not now")
    }
}
