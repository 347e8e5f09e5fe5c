/*
 * Reports one profile screen-view event through the given analytics tracker on every call.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker

internal suspend fun trackProfileScreenViewed(analyticsTracker: AnalyticsTracker) {
    analyticsTracker.track(
        AnalyticsEvent.ScreenViewed(AnalyticsScreen.PROFILE),
    )
}
