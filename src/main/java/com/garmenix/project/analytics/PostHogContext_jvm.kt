/*
 * Builds the JVM PostHog context that PostHogAnalyticsTracker passes to setup.
 */
package com.garmenix.project.analytics

import com.posthog.kmp.PostHogContext

fun createPostHogContext(): PostHogContext = PostHogContext()
