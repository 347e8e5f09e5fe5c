package com.garmenix.project.analytics

import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.sources.remote.utils.readBuildConfigString

import org.koin.dsl.module

val analyticsModule = module {
    // Every tracked event that maps to a feature action is also recorded through the
    // injected [FeatureActionRecorder].
    single<AnalyticsTracker> {
        // Resolved lazily, so the recorder is only looked up when the first mapped event is
        // tracked.
        val recorder: FeatureActionRecorder by inject()
        // PostHog is set up once, when this singleton is first resolved.
        FeatureUsageAnalyticsTracker(postHogAnalyticsTracker()) { recorder.record(it) }
    }
}

/**
 * PostHog analytics tracker using the POSTHOG_API_KEY build config value (empty when unset).
 */
internal fun postHogAnalyticsTracker(): AnalyticsTracker =
    PostHogAnalyticsTracker(
        apiKey = readBuildConfigString("POSTHOG_API_KEY").orEmpty(),
    )
