/*
 * One-off messages the store logo screen shows as a snackbar.
 */
package com.garmenix.project.ui.screens.profile.storeManagement.logo

import com.garmenix.project.ui.utils.UiEvent

sealed interface StoreLogoEvent : UiEvent {
    data class ShowSnackbar(val message: String) : StoreLogoEvent
}
