/*
 * Closed set of intents for the customer settings screen, so a when over them can cover every case
 * without an else branch.
 */
package com.garmenix.project.ui.screens.storesettings.customers

import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.ui.utils.UiAction

sealed interface CustomerSettingsAction : UiAction {
    data class Load(val businessId: String) : CustomerSettingsAction
    data class SetMode(val mode: OrderCustomerMode) : CustomerSettingsAction

    data class SetSpotRegulars(val enabled: Boolean) : CustomerSettingsAction

    /**
     * Carries only a user id; the mode and spot-regulars choices travel in their own actions.
     */
    data class Save(val userId: String) : CustomerSettingsAction

    data object Upgrade : CustomerSettingsAction

    data object DiscardChanges : CustomerSettingsAction

    data object ConsumeEvent : CustomerSettingsAction
}
