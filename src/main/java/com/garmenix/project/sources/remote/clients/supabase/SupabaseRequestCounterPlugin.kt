@file:JvmName("SupabaseRequestCounterKt")

package com.garmenix.project.sources.remote.clients.supabase

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.encodedPath

/**
 * Ktor client plugin that records every outgoing request's encoded path into
 * [SupabaseRequestCounter].
 */
val SupabaseRequestCounterPlugin: ClientPlugin<Unit> = createClientPlugin("SupabaseRequestCounter") {
    // Records every request this client sends, whatever its host, keyed by the still
    // percent-encoded path.
    onRequest { request, _ ->
        SupabaseRequestCounter.record(request.url.encodedPath)
    }
}
