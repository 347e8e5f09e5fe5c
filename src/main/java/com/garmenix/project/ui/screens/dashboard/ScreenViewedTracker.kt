/*
 * Records a dashboard screen-view analytics event each time it is invoked.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope

private class ScreenViewedTracker(
    private val analyticsTracker: AnalyticsTracker
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused, so every call tracks once; repeated invocations produce duplicate
     * events.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        analyticsTracker.track(AnalyticsEvent.ScreenViewed(AnalyticsScreen.DASHBOARD))
    }
}
