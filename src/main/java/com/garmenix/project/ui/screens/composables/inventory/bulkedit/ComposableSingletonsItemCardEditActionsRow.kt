/*
 * Holds two shared composable lambdas that draw the auto-mirrored Undo and Redo icons, each
 * described for accessibility by the item change it triggers. Both capture nothing, so each is
 * built once and reused.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ItemCardEditActionsRowKt` {
    internal val `lambda$-1632808945` = composableLambdaInstance(
        key = -1632808945,
        tracked = false,
        block = @Composable {
            // AutoMirrored icons flip in right-to-left layouts, so undo still points backward.
            Icon(imageVector = Icons.AutoMirrored.Filled.Undo, contentDescription = "Undo item changes")
        }
    )

    internal val `lambda$1919427128` = composableLambdaInstance(
        key = 1919427128,
        tracked = false,
        block = @Composable {
            Icon(imageVector = Icons.AutoMirrored.Filled.Redo, contentDescription = "Redo item changes")
        }
    )
}
