/*
 * Screen model that shows the stored notification preferences and saves each toggle the user
 * changes. On creation it loads the saved preferences in a coroutine, so the UI shows the defaults
 * from initState until that load finishes. Each toggle action launches a coroutine that first
 * writes the new value through preferencesManager and only then patches that one field in the UI
 * state. The two test actions fire notifications through notificationTrigger on demand. A one-shot
 * snackbar message is carried in the state's event field and stays there until the UI sends
 * ConsumeEvent.
 */
package com.garmenix.project.ui.screens.profile

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.notifications.NotificationPreferencesManager
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.DailySummaryUseCase
import com.garmenix.project.domain.usecases.wasAppOpenedToday
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Screen model for notification settings.
 * Manages the state and interactions for notification preference settings.
 */
class NotificationSettingsScreenModel(
    private val preferencesManager: NotificationPreferencesManager,
    private val notificationTrigger: NotificationTrigger,
    private val dailySummaryUseCase: DailySummaryUseCase,
    private val preferenceManager: AppPreferenceManager
) : BaseScreenModel<NotificationSettingsUiState, NotificationSettingsAction, NotificationSettingsEvent>() {

    /**
     * Loading starts here, so the stored preferences replace the initial defaults as soon as
     * getPreferences returns.
     */
    init {
        loadPreferences()
    }

    override fun initState(): NotificationSettingsUiState {
        return NotificationSettingsUiState()
    }

    /**
     * Every branch either launches a coroutine or updates state synchronously, so onAction returns
     * without waiting for storage or notification work.
     */
    override fun onAction(action: NotificationSettingsAction) {
        when (action) {
            is NotificationSettingsAction.UpdateOrderCompletions -> updateOrderCompletions(action.enabled)
            is NotificationSettingsAction.UpdateLowStockAlerts -> updateLowStockAlerts(action.enabled)
            is NotificationSettingsAction.UpdateReorderReminders -> updateReorderReminders(action.enabled)
            is NotificationSettingsAction.UpdateDailySummary -> updateDailySummary(action.enabled)
            is NotificationSettingsAction.UpdateGoodMorningGreeting -> updateGoodMorningGreeting(action.enabled)
            is NotificationSettingsAction.UpdateNewOrders -> updateNewOrders(action.enabled)
            is NotificationSettingsAction.UpdateSubscriptionAlerts -> updateSubscriptionAlerts(action.enabled)
            NotificationSettingsAction.SendTestDailySummary -> sendTestDailySummary()
            NotificationSettingsAction.SendTestGoodMorning -> sendTestGoodMorning()
            // Clearing the event after the UI has handled it keeps the same snackbar message from
            // being delivered again.
            NotificationSettingsAction.ConsumeEvent -> {
                updateState { copy(event = null) }
            }
        }
    }

    /**
     * Loads notification preferences from storage.
     */
    private fun loadPreferences() {
        screenModelScope.launch {
            val prefs = preferencesManager.getPreferences()
            // The whole preferences object is replaced, so every toggle reflects storage at once.
            updateState { copy(preferences = prefs) }
        }
    }

    /**
     * Updates the order completions notification preference.
     */
    private fun updateOrderCompletions(enabled: Boolean) {
        // The value is persisted before the state is patched, so the UI only changes once the
        // write call has returned. The nested copy changes only orderCompletions. For example,
        // enabled = false flips that field and leaves lowStockAlerts and the other flags as they
        // were.
        screenModelScope.launch {
            preferencesManager.updateOrderCompletions(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(orderCompletions = enabled)
                )
            }
        }
    }

    /**
     * Updates the low stock alerts notification preference.
     */
    private fun updateLowStockAlerts(enabled: Boolean) {
        // This follows the same write-then-patch order, here for lowStockAlerts only.
        screenModelScope.launch {
            preferencesManager.updateLowStockAlerts(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(lowStockAlerts = enabled)
                )
            }
        }
    }

    /**
     * Updates the reorder reminders notification preference.
     */
    private fun updateReorderReminders(enabled: Boolean) {
        // This is the same pattern, touching only reorderReminders.
        screenModelScope.launch {
            preferencesManager.updateReorderReminders(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(reorderReminders = enabled)
                )
            }
        }
    }

    /**
     * Updates the daily summary notification preference.
     */
    private fun updateDailySummary(enabled: Boolean) {
        // This stores the daily summary toggle; sendTestDailySummary does not read this flag
        // before sending its test.
        screenModelScope.launch {
            preferencesManager.updateDailySummary(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(dailySummary = enabled)
                )
            }
        }
    }

    /**
     * Updates the good morning greeting notification preference.
     */
    private fun updateGoodMorningGreeting(enabled: Boolean) {
        // This is the same write-then-patch pattern, for goodMorningGreeting.
        screenModelScope.launch {
            preferencesManager.updateGoodMorningGreeting(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(goodMorningGreeting = enabled)
                )
            }
        }
    }

    /**
     * Updates the new orders notification preference.
     */
    private fun updateNewOrders(enabled: Boolean) {
        // This is the same pattern, for newOrders.
        screenModelScope.launch {
            preferencesManager.updateNewOrders(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(newOrders = enabled)
                )
            }
        }
    }

    /**
     * Updates the subscription alerts notification preference.
     */
    private fun updateSubscriptionAlerts(enabled: Boolean) {
        // This is the same pattern, for subscriptionAlerts.
        screenModelScope.launch {
            preferencesManager.updateSubscriptionAlerts(enabled)
            updateState {
                copy(
                    preferences = preferences.copy(subscriptionAlerts = enabled)
                )
            }
        }
    }

    /**
     * Sends a test daily summary notification.
     */
    private fun sendTestDailySummary() {
        screenModelScope.launch {
            // first() takes the business ID currently emitted by the flow. orEmpty turns null into
            // an empty string, and trim reduces a whitespace-only ID such as "  " to empty, so
            // both cases reach the blank check below.
            val businessId = preferenceManager.readBusinessId().first().orEmpty().trim()
            if (businessId.isBlank()) {
                updateState {
                    copy(
                        event = NotificationSettingsEvent.ShowSnackbar("No business selected")
                    )
                }
                // Returning here skips the summary lookup and the notification, so the only
                // feedback for a missing business is the snackbar.
                return@launch
            }

            // The summary is fetched for the current day and that business. It is passed together
            // with the app-opened-today flag, which is read from the same preference manager.
            val summary = dailySummaryUseCase.getTodaySummary(businessId)
            notificationTrigger.onDailySummary(
                summary = summary,
                wasAppOpenedToday = wasAppOpenedToday(preferenceManager)
            )
        }
    }

    /**
     * Sends a test good morning notification.
     */
    private fun sendTestGoodMorning() {
        screenModelScope.launch {
            // Unlike the daily summary test, this needs no business ID and shows no snackbar, so
            // it always goes straight to the trigger.
            notificationTrigger.onGoodMorning()
        }
    }
}
