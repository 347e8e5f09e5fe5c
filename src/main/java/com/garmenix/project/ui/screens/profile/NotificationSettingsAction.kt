/*
 * Lists the requests the notification settings screen can send. Seven toggles each carry the new
 * enabled flag. Two ask for a test notification, and one acknowledges an event without any
 * payload.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.utils.UiAction

sealed interface NotificationSettingsAction : UiAction {
    data class UpdateOrderCompletions(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateLowStockAlerts(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateReorderReminders(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateDailySummary(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateGoodMorningGreeting(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateNewOrders(val enabled: Boolean) : NotificationSettingsAction
    data class UpdateSubscriptionAlerts(val enabled: Boolean) : NotificationSettingsAction
    /**
     * These data objects carry no fields, so each is one shared instance that is matched by type
     * alone.
     */
    data object SendTestDailySummary : NotificationSettingsAction
    data object SendTestGoodMorning : NotificationSettingsAction
    data object ConsumeEvent : NotificationSettingsAction
}
