/*
 * Holds one shared composable lambda that draws an 18 dp left-pointing arrow icon in the theme's
 * primary color, labelled "Previous week" for accessibility.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$DateNavigationSelectorKt` {
    /**
     * Kept as an object field, so callers reuse one lambda instance; the auto-mirrored arrow flips
     * to point right in right-to-left layouts.
     */
    internal val `lambda$-250527260`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "Previous week",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
