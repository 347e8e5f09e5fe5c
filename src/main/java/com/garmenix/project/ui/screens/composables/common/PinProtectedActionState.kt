/*
 * Holds one pending PIN-protected action as Compose state, so hosts recompose when it changes.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PinProtectedActionState {
    var pending: (() -> Unit)? by mutableStateOf(null)
        private set

    /**
     * A new request replaces any unconfirmed earlier action.
     */
    fun request(action: () -> Unit) {
        pending = action
    }

    fun dismiss() {
        pending = null
    }
}
