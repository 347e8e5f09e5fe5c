/*
 * Holds on/off switches for each notification category, all on by default; as it is @Serializable,
 * fields missing from stored data decode as true.
 */
package com.garmenix.project.domain.models.notifications

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPreferences(
    val orderCompletions: Boolean = true,
    val lowStockAlerts: Boolean = true,
    val reorderReminders: Boolean = true,
    val dailySummary: Boolean = true,
    val goodMorningGreeting: Boolean = true,
    val newOrders: Boolean = true,
    val subscriptionAlerts: Boolean = true
)
