/*
 * Caps how many requests to paths starting with /rest/v1/ run at once, using one semaphore per
 * installed client.
 */
package com.garmenix.project.sources.remote.clients.supabase

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.encodedPath
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

const val DEFAULT_MAX_CONCURRENT_REST_REQUESTS: Int = 5

private const val REST_PATH_PREFIX: String = "/rest/v1/"

// Limits how many PostgREST requests run at once; all other requests pass straight through.
val RestConcurrencyLimiter: ClientPlugin<RestConcurrencyLimiterConfig> =
    createClientPlugin("RestConcurrencyLimiter", ::RestConcurrencyLimiterConfig) {
        // The semaphore is sized once at install, so with 5 permits a sixth REST send suspends
        // until a permit frees.
        val permits = Semaphore(pluginConfig.maxConcurrentRequests)
        on(Send) { request ->
            if (!request.url.encodedPath.startsWith(REST_PATH_PREFIX)) {
                proceed(request)
            } else {
                // The permit is released when proceed returns or throws.
                permits.withPermit { proceed(request) }
            }
        }
    }
