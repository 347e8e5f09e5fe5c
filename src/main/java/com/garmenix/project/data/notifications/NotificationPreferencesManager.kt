package com.garmenix.project.data.notifications

import com.garmenix.project.domain.models.notifications.NotificationPreferences

/**
 * Interface for managing notification preferences
 * Uses multiplatform-settings for persistence
 */
interface NotificationPreferencesManager {
    /**
     * Get current notification preferences
     */
    fun getPreferences(): NotificationPreferences

    /**
     * Save notification preferences
     */
    fun savePreferences(preferences: NotificationPreferences)

    /**
     * Enable or disable order completion notifications
     */
    fun updateOrderCompletions(enabled: Boolean)

    /**
     * Enable or disable low stock alerts
     */
    fun updateLowStockAlerts(enabled: Boolean)

    /**
     * Enable or disable reorder reminders
     */
    fun updateReorderReminders(enabled: Boolean)

    /**
     * Enable or disable daily summary
     */
    fun updateDailySummary(enabled: Boolean)

    /**
     * Enable or disable the good-morning greeting
     */
    fun updateGoodMorningGreeting(enabled: Boolean)

    /**
     * Enable or disable new order received notifications
     */
    fun updateNewOrders(enabled: Boolean)

    /**
     * Enable or disable subscription alerts
     */
    fun updateSubscriptionAlerts(enabled: Boolean)
}
