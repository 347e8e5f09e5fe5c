/*
 * Holds two shared composable lambdas for a close control. One fills a row slot with a Close icon,
 * an 8 dp gap and the label "Back to view". The other shows only the icon and carries that label
 * as its description. Both capture nothing, so each is built once and reused.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$CategoryBulkEditableListKt` {
    /**
     * The RowScope parameter goes unused; it only lets this block fill a slot whose content runs
     * in a RowScope.
     */
    internal val `lambda$-732682042` = composableLambdaInstance(
        key = -732682042,
        tracked = false,
        block = @Composable { _: RowScope ->
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null
            )
            Spacer(Modifier.width(8.dp))
            Text("Back to view")
        }
    )

    internal val `lambda$-1006630394` = composableLambdaInstance(
        key = -1006630394,
        tracked = false,
        block = @Composable {
            // No text is shown here, so this description is the only label that accessibility
            // services read.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Back to view"
            )
        }
    )
}
