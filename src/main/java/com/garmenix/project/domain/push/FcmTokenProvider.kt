package com.garmenix.project.domain.push

/**
 * Source of the FCM registration token used for push delivery.
 */
interface FcmTokenProvider {
    /** The current FCM registration token, or null when it can't be obtained. */
    suspend fun getToken(): String?
}
