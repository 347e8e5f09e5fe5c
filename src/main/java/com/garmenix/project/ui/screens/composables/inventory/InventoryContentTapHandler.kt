/*
 * Clears focus from whichever element holds it when the user taps inside the pointer-input area
 * that uses this handler.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class InventoryContentTapHandler(
    private val focusManager: FocusManager
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Suspends for as long as the pointer input scope is active and handles each tap in turn.
        detectTapGestures(
            onTap = { focusManager.clearFocus() }
        )
    }
}
