/*
 * Holds the pending secure destination and the dialog visibility as Compose state, so readers
 * recompose when either changes. Outside code can change them only through request and dismiss.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garmenix.project.ui.screens.composables.dashboard.models.SecureNavigationAction

class DashboardSecureNavigationState {
    var showPinVerification by mutableStateOf(false)
        private set

    var pendingAction by mutableStateOf<SecureNavigationAction?>(null)
        private set

    fun request(action: SecureNavigationAction) {
        pendingAction = action
        showPinVerification = true
    }

    /**
     * Resets both fields together; a later request simply overwrites any pending action.
     */
    fun dismiss() {
        showPinVerification = false
        pendingAction = null
    }
}
