/*
 * Sends one ScreenViewed analytics event, tagged with the accounts screen, through the given
 * tracker each time it is called.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker

internal suspend fun trackAccountsScreenViewed(analyticsTracker: AnalyticsTracker) {
	analyticsTracker.track(AnalyticsEvent.ScreenViewed(AnalyticsScreen.ACCOUNTS))
}
