/*
 * Records a screen-viewed analytics event for the inventory tracker screen, suspending until the
 * tracker's track call returns.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker

internal suspend fun trackScreenViewed(analyticsTracker: AnalyticsTracker) {
    analyticsTracker.track(AnalyticsEvent.ScreenViewed(AnalyticsScreen.INVENTORY_TRACKER))
}
