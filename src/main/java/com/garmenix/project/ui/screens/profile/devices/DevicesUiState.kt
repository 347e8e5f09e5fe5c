/*
 * Holds an immutable snapshot of the devices screen state and implements UiState. By default it
 * starts loading, on the MINE tab, with empty lists and no error, confirmation or event.
 */
package com.garmenix.project.ui.screens.profile.devices

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.ui.utils.UiState

data class DevicesUiState(
    val isOwner: Boolean = false,
    val tab: DevicesTab = DevicesTab.MINE,
    val isLoading: Boolean = true,
    val myDevices: List<DeviceSessionDomain> = emptyList(),
    val teamDevices: List<DeviceSessionDomain> = emptyList(),
    val loadError: String? = null,
    val isWorking: Boolean = false,
    val pendingConfirm: DevicesConfirm? = null,
    val event: DevicesEvent? = null
) : UiState
