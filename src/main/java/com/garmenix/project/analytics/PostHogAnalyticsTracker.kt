/*
 * Forwards analytics calls to the PostHog KMP singleton, which is set up in the constructor with
 * the API key, host and platform context. Identify names the user by id and joins them to a
 * "business" group keyed by business id, and events are captured by name with their properties.
 */
package com.garmenix.project.analytics

import com.posthog.kmp.PostHog
import com.posthog.kmp.PostHogConfig

/**
 * [AnalyticsTracker] backed by PostHog KMP.
 */
class PostHogAnalyticsTracker(
    apiKey: String,
    host: String = "https://us.i.posthog.com",
) : AnalyticsTracker {

    init {
        PostHog.setup(PostHogConfig(apiKey = apiKey, host = host), createPostHogContext())
    }

    override fun identify(businessId: String, userId: String, properties: Map<String, Any?>) {
        PostHog.identify(distinctId = userId, userProperties = properties)
        PostHog.group(type = "business", key = businessId)
    }

    override fun track(event: AnalyticsEvent) {
        // The event's name and properties pass through unchanged.
        PostHog.capture(event = event.name, properties = event.properties)
    }

    override fun setBusinessProperties(businessId: String, properties: Map<String, Any?>) {
        // Group identify: sets the business group's properties without capturing an event.
        PostHog.group(type = "business", key = businessId, groupProperties = properties)
    }

    override fun reset() = PostHog.reset()

    override fun flush() = PostHog.flush()
}
