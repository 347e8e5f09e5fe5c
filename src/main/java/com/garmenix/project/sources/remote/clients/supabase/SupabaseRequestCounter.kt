package com.garmenix.project.sources.remote.clients.supabase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Counts Supabase-bound Ktor requests, keyed by the request's encoded URL path normalized to its
 * first three segments (`/rest/v1/table`, `/auth/v1/token`, ...) so per-resource ids do not
 * fragment the buckets. Fed by [SupabaseRequestCounterPlugin].
 */
object SupabaseRequestCounter {
    private val counts = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Records one request against [path]'s normalized bucket. */
    fun record(path: String) {
        // Paths with no segments, such as "/" or "", all land in the "/" bucket.
        val key = normalizePath(path)
        // update retries on contention, so concurrent requests never lose an increment.
        counts.update { current -> current + (key to (current[key] ?: 0) + 1) }
    }

    /** Returns the current counts and resets the counter to empty, so the next window is isolated. */
    fun drain(): Map<String, Int> = counts.getAndUpdate { emptyMap() }

    /**
     * Collapses a raw request path to its first three non-blank segments: `/rest/v1/workspaces/42` ->
     * `/rest/v1/workspaces`.
     */
    fun normalizePath(path: String): String =
        path.trim('/').split('/').filter { it.isNotBlank() }.take(3).joinToString(prefix = "/", separator = "/")
}
