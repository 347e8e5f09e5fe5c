/*
 * Holds the flag behind the PIN dialog: request() raises it, dismiss() clears it, and Compose
 * state recomposes readers on each change.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State holder for the PIN-gated user switching flow.
 */
class UserSwitchPinGateState {
    var showPinVerification by mutableStateOf(false)
        private set

    fun request() { showPinVerification = true }

    fun dismiss() { showPinVerification = false }
}
