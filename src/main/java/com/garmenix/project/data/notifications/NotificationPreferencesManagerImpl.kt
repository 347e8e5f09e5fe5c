/*
 * Stores one NotificationPreferences object as a JSON string under a single settings key and keeps
 * an in-memory copy after the first read or write. getPreferences loads lazily and falls back to
 * default preferences when nothing is stored or the stored text fails to decode. savePreferences
 * updates the cache first and then writes the JSON. Each update method reads the current
 * preferences, copies them with one flag changed and saves the whole object back, so a toggle
 * keeps every other flag as it was.
 */
package com.garmenix.project.data.notifications

import com.garmenix.project.domain.models.notifications.NotificationPreferences
import com.russhwolf.settings.Settings
import kotlinx.serialization.json.Json

/**
 * Implementation of NotificationPreferencesManager
 * Uses multiplatform-settings for cross-platform persistence
 */
class NotificationPreferencesManagerImpl(
    private val settings: Settings
) : NotificationPreferencesManager {

    companion object {
        private const val KEY_NOTIFICATION_PREFS = "notification_preferences"
    }

    /**
     * ignoreUnknownKeys lets stored JSON that has fields the model lacks still decode, and
     * encodeDefaults writes every field, even ones equal to their default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private var cachedPreferences: NotificationPreferences? = null

    override fun getPreferences(): NotificationPreferences {
        // Once the cache is filled, the settings store is not read again, so values written to it
        // by other code are not seen here.
        cachedPreferences?.let { return it }

        val prefsJson = settings.getString(KEY_NOTIFICATION_PREFS, "")
        val preferences = if (prefsJson.isNotEmpty()) {
            try {
                json.decodeFromString(NotificationPreferences.serializer(), prefsJson)
            } catch (e: Exception) {
                // Unreadable stored text yields defaults, which are cached but only written back
                // on the next save.
                NotificationPreferences()
            }
        } else {
            NotificationPreferences()
        }

        cachedPreferences = preferences
        return preferences
    }

    override fun savePreferences(preferences: NotificationPreferences) {
        cachedPreferences = preferences
        val prefsJson = json.encodeToString(NotificationPreferences.serializer(), preferences)
        settings.putString(KEY_NOTIFICATION_PREFS, prefsJson)
    }

    override fun updateOrderCompletions(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(orderCompletions = enabled))
    }

    override fun updateLowStockAlerts(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(lowStockAlerts = enabled))
    }

    override fun updateReorderReminders(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(reorderReminders = enabled))
    }

    override fun updateDailySummary(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(dailySummary = enabled))
    }

    override fun updateGoodMorningGreeting(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(goodMorningGreeting = enabled))
    }

    override fun updateNewOrders(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(newOrders = enabled))
    }

    override fun updateSubscriptionAlerts(enabled: Boolean) {
        val prefs = getPreferences()
        savePreferences(prefs.copy(subscriptionAlerts = enabled))
    }
}
