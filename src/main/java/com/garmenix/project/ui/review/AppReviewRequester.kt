package com.garmenix.project.ui.review

/**
 * Platform-specific entry into the system's in-app review prompt.
 */
interface AppReviewRequester {
    /**
     * Suspends within the caller's coroutine, so it is cancelled with it.
     */
    suspend fun request()
}
