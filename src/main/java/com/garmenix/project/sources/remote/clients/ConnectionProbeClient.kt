package com.garmenix.project.sources.remote.clients

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout

/**
 * HTTP client for the reachability probe, with short timeouts so an unreachable server is reported
 * within seconds.
 */
internal fun connectionProbeClient(): HttpClient = HttpClient {
    install(HttpTimeout) {
        requestTimeoutMillis = 5_000
        connectTimeoutMillis = 5_000
    }
}
