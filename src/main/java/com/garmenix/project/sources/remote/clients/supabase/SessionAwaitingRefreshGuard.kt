package com.garmenix.project.sources.remote.clients.supabase

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

/**
 * Stable user-facing text for a request held back because the signed-in session is awaiting a
 * token refresh.
 */
const val SESSION_AWAITING_REFRESH_MESSAGE = "Request held back: signed-in session is awaiting a token refresh"

/** Stable user-facing text for a request held back because the signed-in session was cleared. */
const val SESSION_CLEARED_MESSAGE = "Request held back: signed-in session was cleared"

private val guardedPathPrefixes = listOf("/rest/v1/", "/storage/v1/")

private fun isTableOrStorageWrite(path: String, method: HttpMethod): Boolean {
    if (method == HttpMethod.Get || method == HttpMethod.Head) return false
    // Under CLEARED, RPC calls pass even when sent as POST; every other non-GET/HEAD on a guarded
    // prefix counts as a write.
    return !path.startsWith("/rest/v1/rpc/")
}

/**
 * Ktor client plugin that holds back requests to `/rest/v1/` or `/storage/v1/` depending on the
 * signed-in session state.
 *
 * The guard only fires when the request's `Authorization` header is the anon Bearer, i.e. the
 * client is on the anon-fallback path. Requests carrying any other Bearer proceed untouched.
 *
 * Two states surface differently:
 *  - `AWAITING_REFRESH`: any guarded request is held back as "session awaiting refresh".
 *  - `CLEARED`: any non-GET/HEAD request to `/rest/v1/` (except `/rest/v1/rpc/`) or
 *    `/storage/v1/` is held back as "session was cleared". GETs, HEADs and RPCs still proceed.
 */
val SessionAwaitingRefreshGuard: ClientPlugin<SessionAwaitingRefreshGuardConfig> =
    createClientPlugin("SessionAwaitingRefreshGuard", ::SessionAwaitingRefreshGuardConfig) {
        // The key and Bearer text are read once when the plugin is installed, so a later change to
        // the config's anonKey is not seen here.
        val anonKey = pluginConfig.anonKey
        val anonBearer = "Bearer $anonKey"
        val sessionState = pluginConfig.sessionState

        onRequest { request, _ ->
            val path = request.url.encodedPath
            if (guardedPathPrefixes.none { path.startsWith(it) }) return@onRequest
            // The header must match the anon Bearer exactly, so a user token or a missing
            // Authorization header lets the request through.
            if (request.headers["Authorization"] != anonBearer) return@onRequest

            // The state is read on every request, so a change applies from the next request on.
            when (sessionState()) {
                GuardedSessionState.AWAITING_REFRESH -> throw SessionAwaitingRefreshException()
                GuardedSessionState.CLEARED ->
                    if (isTableOrStorageWrite(path, request.method)) throw SessionClearedException()

                GuardedSessionState.ACTIVE_OR_NEVER_SIGNED_IN -> Unit
            }
        }
    }
