/*
 * Lists every input the devices screen can send to its state holder, from start and refresh
 * through tab changes to the sign-out requests and their confirm or dismiss steps.
 */
package com.garmenix.project.ui.screens.profile.devices

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface DevicesAction : UiAction {
    /**
     * Start carries the owner flag passed in from the profile menu's Devices entry.
     */
    data class Start(val isOwner: Boolean) : DevicesAction
    data object Refresh : DevicesAction

    data class SelectTab(val tab: DevicesTab) : DevicesAction

    data class RequestSignOutDevice(val device: DeviceSessionDomain) : DevicesAction
    data object RequestSignOutOthers : DevicesAction

    /**
     * The member's name and device count travel with the request, so a confirmation can show them
     * without another lookup.
     */
    data class RequestSignOutMember(
        val userId: String,
        val memberName: String,
        val deviceCount: Int
    ) : DevicesAction
    data object ConfirmPending : DevicesAction
    data object DismissConfirm : DevicesAction
    data object ConsumeEvent : DevicesAction
}
