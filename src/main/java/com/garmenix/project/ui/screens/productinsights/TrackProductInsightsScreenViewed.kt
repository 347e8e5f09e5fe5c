/*
 * Records one screen-view analytics event for the product insights screen.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker

internal suspend fun trackProductInsightsScreenViewed(analyticsTracker: AnalyticsTracker) {
  // The event carries only the screen identifier, with no extra properties.
  analyticsTracker.track(
    AnalyticsEvent.ScreenViewed(AnalyticsScreen.PRODUCT_INSIGHTS),
  )
}
