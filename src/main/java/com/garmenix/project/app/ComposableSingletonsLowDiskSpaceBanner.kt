/*
 * Holds one shared composable that draws the outlined Close icon, labelled "Dismiss" for screen
 * readers.
 */
package com.garmenix.project.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$LowDiskSpaceBannerKt` {
    /**
     * Created once with the object, so every caller receives the same lambda instance.
     */
    internal val `lambda$1201222594`: @Composable (() -> Unit) =
        { Icon(Icons.Outlined.Close, "Dismiss") }
}
