/*
 * Supplies a pointer input handler that waits for taps and clears focus through the given
 * FocusManager on each one, so tapping the modified element drops the current focus.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class FocusClearingTapHandler(
    private val focusManager: FocusManager
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}
