package com.garmenix.project.ui.screens.storesettings.customers

import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.ui.utils.UiState

/**
 * UI-facing model for Settings ▸ Customers. Holds the saved values, the mode being
 * edited, the spot-regulars toggle, and the change, saving and lock flags.
 */
data class CustomerSettingsUiState(
    val saved: CustomerSettingsDomain = CustomerSettingsDomain(),
    val mode: OrderCustomerMode = OrderCustomerMode.HIDE,
    val spotRegulars: Boolean = false,
    val hasChanges: Boolean = false,
    val isSaving: Boolean = false,
    val isLocked: Boolean = false,
    val event: CustomerSettingsEvent? = null,
) : UiState
