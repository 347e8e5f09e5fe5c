/*
 * Enumerates the kinds of notification the app tells apart, covering orders, stock, daily
 * messages, subscriptions, nudges, returns, referrals and admin events.
 */
package com.garmenix.project.domain.models.notifications

enum class NotificationType {
    ORDER_COMPLETED,
    LOW_STOCK_ALERT,
    REORDER_REMINDER,
    DAILY_SUMMARY,
    GOOD_MORNING_GREETING,
    NEW_ORDER,
    /**
     * These four subscription kinds share a single subscriptionAlerts switch in
     * NotificationPreferences.
     */
    SUBSCRIPTION_EXPIRED,
    SUBSCRIPTION_TRIAL_EXPIRING,
    SUBSCRIPTION_EXPIRING,
    SUBSCRIPTION_RENEWED,
    NUDGE,
    ADMIN_NEW_SIGNUP,
    ADMIN_NEW_SUBSCRIPTION,
    ADMIN_MPESA_GO_LIVE_REQUEST,
    RETURN_APPROVAL_REQUESTED,
    RETURN_APPROVAL_DECIDED,
    REFERRAL_REWARD_EARNED,
    REFERRAL_DAYS_APPLIED
}
