package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

/**
 * Declares that a report's form has (or no longer has) unsaved work by passing [dirty] to
 * [onDirtyChange] whenever it changes. Cleanup back to `false` happens whenever the composable
 * leaves composition.
 *
 * Side-effects are keyed on `dirty` only; the latest callback is read through
 * `rememberUpdatedState`, so callers don't need to wrap their callback in `remember`.
 */
@Composable
fun ReportFormDirty(dirty: Boolean, onDirtyChange: (Boolean) -> Unit) {
    val latest by rememberUpdatedState(onDirtyChange)
    // Also runs on first composition, so the initial value is reported, even when false.
    LaunchedEffect(dirty) { latest(dirty) }
    // Keyed on Unit, so toggling dirty never disposes it; the reset reaches the newest callback.
    DisposableEffect(Unit) { onDispose { latest(false) } }
}
