/*
 * Each public on* method first checks its switch in the notification settings. It then builds a
 * title and text and passes them to send, which wraps them in a NotificationData with a fresh
 * random id for NotificationService. The two onLowStock overloads turn a product or a raw material
 * into the same arguments for notifyLowStock. The daily-summary and good-morning texts come from
 * DailySummaryMessageComposer, using today's date in the device's time zone.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.common.utils.formatDate
import com.garmenix.project.data.notifications.NotificationPreferencesManager
import com.garmenix.project.domain.models.notifications.NotificationData
import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.DailySummaryDomain
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Turns app events into local notifications, each sent only while its switch in the
 * notification settings is on. Low-stock alerts are a Growth feature, so they also need a plan
 * with Growth access.
 */
class NotificationTrigger(
    private val notificationService: NotificationService,
    private val preferencesManager: NotificationPreferencesManager,
    private val subscriptionRepository: SubscriptionRepository,
) {
    /**
     * A product with no unit passes an empty string, which the trimEnd in notifyLowStock then
     * removes from the text.
     */
    suspend fun onLowStock(product: ProductDomain) =
        notifyLowStock(product.id, product.name, product.currentStock, product.unit.orEmpty())

    suspend fun onLowStock(rawMaterial: RawMaterialDomain) =
        notifyLowStock(rawMaterial.id, rawMaterial.name, rawMaterial.quantity, rawMaterial.unitOfMeasure)

    /**
     * The settings switch is checked before the subscription status. When alerts are off, the
     * function returns without reading the status flow.
     */
    private suspend fun notifyLowStock(id: String, name: String, stock: Double, unit: String) {
        if (!preferencesManager.getPreferences().lowStockAlerts) return
        // first() suspends until the status flow has emitted once, then uses only that value.
        if (!subscriptionRepository.observeStatus().first().hasGrowthAccess) return
        // For example, a stock of 0 or below gives "is out of stock". A stock of 3.0 with unit
        // "kg" gives "is running low (3 kg left)". With an empty unit, " ".trimEnd() is empty,
        // which gives "(3 left)".
        val left = if (stock <= 0.0) "is out of stock" else "is running low (${formatStock(stock)}${" $unit".trimEnd()} left)"
        // The data map carries the product or raw-material id under "itemId".
        send(NotificationType.LOW_STOCK_ALERT, "Low stock", "$name $left. Time to restock.", mapOf("itemId" to id))
    }

    fun onDailySummary(summary: DailySummaryDomain, wasAppOpenedToday: Boolean) {
        if (!preferencesManager.getPreferences().dailySummary) return
        val message = DailySummaryMessageComposer.composeEveningSummary(summary, wasAppOpenedToday, today())
        send(NotificationType.DAILY_SUMMARY, message.title, message.body)
    }

    fun onGoodMorning() {
        if (!preferencesManager.getPreferences().goodMorningGreeting) return
        val message = DailySummaryMessageComposer.composeGoodMorning(today())
        send(NotificationType.GOOD_MORNING_GREETING, message.title, message.body)
    }

    fun onSubscriptionExpired() = sendSubscriptionAlert(
        NotificationType.SUBSCRIPTION_EXPIRED,
        "Subscription expired",
        "Your subscription has ended. Renew to keep using every feature.",
    )

    /**
     * For example, with a null plan name and a null expiry date the text is "Your subscription
     * plan is active. Thank you!". A date, when present, adds " until" plus the formatted date.
     */
    fun onSubscriptionRenewed(planName: String?, expirationDateMillis: Long?) = sendSubscriptionAlert(
        NotificationType.SUBSCRIPTION_RENEWED,
        "Subscription renewed",
        "Your ${planName ?: "subscription"} plan is active" +
            (expirationDateMillis?.let { " until ${formatDate(it)}" } ?: "") + ". Thank you!",
    )

    fun onTrialExpiringSoon(daysLeft: Int) = sendSubscriptionAlert(
        NotificationType.SUBSCRIPTION_TRIAL_EXPIRING,
        "Trial ending soon",
        "Your free trial ends ${inDays(daysLeft)}. Choose a plan to keep your features.",
    )

    fun onSubscriptionExpiringSoon(daysLeft: Int) = sendSubscriptionAlert(
        NotificationType.SUBSCRIPTION_EXPIRING,
        "Subscription ending soon",
        "Your subscription ends ${inDays(daysLeft)} and won't renew on its own.",
    )

    private fun sendSubscriptionAlert(type: NotificationType, title: String, message: String) {
        if (!preferencesManager.getPreferences().subscriptionAlerts) return
        send(type, title, message)
    }

    /**
     * A new Uuid is made on every call, so the same alert sent twice gets two different ids.
     */
    private fun send(type: NotificationType, title: String, message: String, data: Map<String, String> = emptyMap()) {
        notificationService.showNotification(
            NotificationData(id = Uuid.random().toString(), type = type, title = title, message = message, data = data)
        )
    }

    private fun today() = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    /**
     * A value of 0 or below gives "today", 1 gives "tomorrow", and 5 gives "in 5 days".
     */
    private fun inDays(daysLeft: Int): String = when {
        daysLeft <= 0 -> "today"
        daysLeft == 1 -> "tomorrow"
        else -> "in $daysLeft days"
    }

    /**
     * A whole number drops its fraction, so 2.0 gives "2", while 2.5 stays "2.5".
     */
    private fun formatStock(stock: Double): String =
        if (stock == stock.toLong().toDouble()) stock.toLong().toString() else stock.toString()
}
