/*
 * Holds two shared composable lambdas that each draw the filled Inventory icon with 10 dp padding
 * and the theme's onPrimaryContainer tint. Neither block captures outside values, so each is built
 * once as an object field and reused, not recreated on every composition.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$BulkEditableItemCardKt` {
    /**
     * The key matches the number in the field name, which keeps it apart from the second lambda's
     * key.
     */
    internal val `lambda$1388670236` = composableLambdaInstance(
        key = 1388670236,
        tracked = false,
        block = @Composable {
            // With a null contentDescription, accessibility services treat the icon as decorative
            // and skip it.
            Icon(
                imageVector = Icons.Filled.Inventory,
                contentDescription = null,
                modifier = Modifier.padding(10.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    )

    /**
     * Same icon and styling as the first lambda, held under its own key as a separate instance.
     */
    internal val `lambda$714769153` = composableLambdaInstance(
        key = 714769153,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Filled.Inventory,
                contentDescription = null,
                modifier = Modifier.padding(10.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    )
}
