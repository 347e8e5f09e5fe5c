package com.garmenix.project.analytics

/**
 * The analytics seam. Analytics calls go through this interface so the vendor (PostHog) stays out
 * of call sites. [FeatureUsageAnalyticsTracker] decorates it with feature-usage recording.
 */
interface AnalyticsTracker {

    /** Identifies the operator ([userId]) within the [businessId] group. */
    fun identify(businessId: String, userId: String, properties: Map<String, Any?> = emptyMap())

    /** Tracks a typed analytics event. */
    fun track(event: AnalyticsEvent)

    /** Updates the properties of the [businessId] group. */
    fun setBusinessProperties(businessId: String, properties: Map<String, Any?>)

    /** Clears the current identity. */
    fun reset()

    /** Flushes queued events. */
    fun flush()
}
