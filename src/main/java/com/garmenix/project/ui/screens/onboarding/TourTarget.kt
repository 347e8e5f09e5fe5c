package com.garmenix.project.ui.screens.onboarding

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.toSize

val LocalTourTargets: ProvidableCompositionLocal<TourTargets?> = staticCompositionLocalOf { null }

/**
 * Registers this composable's on-screen bounds and scroll handle under [key] in the current
 * [TourTargets]. No-op when no [TourTargets] are provided, so it's safe to call unconditionally.
 */
fun Modifier.tourTarget(key: String): Modifier = composed {
    val targets = LocalTourTargets.current ?: return@composed Modifier
    // Remembered so the same requester stays registered across recompositions instead of being
    // replaced each time.
    val handle = remember { BringIntoViewRequester() }
    // Keyed on targets and key, so changing the key disposes first and drops the old key's
    // entries. Composables sharing one key overwrite each other, and disposing either clears the
    // shared entry.
    DisposableEffect(targets, key) {
        targets.requesters[key] = handle
        onDispose {
            targets.bounds.remove(key)
            targets.requesters.remove(key)
        }
    }
    Modifier
        .bringIntoViewRequester(handle)
        .onGloballyPositioned { coordinates ->
            val bounds = Rect(coordinates.positionInRoot(), coordinates.size.toSize())
            if (bounds.width > 0f && bounds.height > 0f) {
                targets.bounds[key] = bounds
            } else {
                // A zero-size rect removes the entry instead of keeping stale bounds.
                targets.bounds.remove(key)
            }
        }
}
