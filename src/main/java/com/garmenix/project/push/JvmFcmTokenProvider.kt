package com.garmenix.project.push

import com.garmenix.project.domain.push.FcmTokenProvider

/**
 * JVM desktop has no FCM token; always returns null.
 */
class JvmFcmTokenProvider : FcmTokenProvider {
    /**
     * Callers must handle null as the absence of any push token.
     */
    override suspend fun getToken(): String? = null
}
