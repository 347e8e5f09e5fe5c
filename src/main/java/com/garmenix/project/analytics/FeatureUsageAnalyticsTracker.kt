package com.garmenix.project.analytics

import com.garmenix.project.domain.models.admin.FeatureActionKey

/**
 * Decorates an [AnalyticsTracker] so every tracked event's mapped [FeatureActionKey] is also
 * passed to [recordAction]. All calls still go to the wrapped tracker; events without a mapped
 * key are simply not recorded.
 */
class FeatureUsageAnalyticsTracker(
    private val delegate: AnalyticsTracker,
    private val recordAction: (FeatureActionKey) -> Unit,
) : AnalyticsTracker {

    /**
     * Runs on the caller's thread once per event, so repeated events are recorded each time.
     */
    override fun track(event: AnalyticsEvent) {
        // The delegate runs first, so if it throws, the action is not recorded.
        delegate.track(event)
        event.featureAction()?.let(recordAction)
    }

    /**
     * Calls other than track are forwarded unchanged and record nothing.
     */
    override fun identify(businessId: String, userId: String, properties: Map<String, Any?>) =
        delegate.identify(businessId, userId, properties)

    override fun setBusinessProperties(businessId: String, properties: Map<String, Any?>) =
        delegate.setBusinessProperties(businessId, properties)

    override fun reset() = delegate.reset()

    override fun flush() = delegate.flush()
}
