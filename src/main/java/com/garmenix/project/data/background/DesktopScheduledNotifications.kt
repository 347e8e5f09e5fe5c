package com.garmenix.project.data.background

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

// Desktop (JVM) scheduled-notification state: the scope the scheduler
// coroutines run in and the currently running daily-summary and
// good-morning jobs.
internal object DesktopScheduledNotifications {
    /**
     * SupervisorJob keeps one failed scheduler coroutine from cancelling the other job or the
     * scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var dailySummaryJob: Job? = null

    var goodMorningJob: Job? = null
}
