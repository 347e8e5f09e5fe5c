/*
 * Refreshes the Supabase auth session after a Postgrest call fails with an expired JWT, and waits
 * for auth initialization under a timeout. Only a 401 whose message contains "JWT expired"
 * qualifies; any other error returns false at once. Refreshes run one at a time under a shared
 * mutex, and true means a session exists afterwards.
 */
package com.garmenix.project.sources.remote.clients.supabase.interceptor

import com.garmenix.project.domain.time.OraClock

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.exception.PostgrestRestException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Caps awaitSessionLoaded at 15 seconds; on timeout it returns without signalling failure.
 */
private const val SESSION_LOAD_TIMEOUT_MS: Long = 15_000

class SupabaseTokenInterceptorImpl(
    private val supabaseClient: SupabaseClient
) : SupabaseTokenInterceptor {

    private val refreshMutex = Mutex()

    override suspend fun awaitSessionLoaded() {
        withTimeoutOrNull(SESSION_LOAD_TIMEOUT_MS) {
            supabaseClient.auth.awaitInitialization()
        }
    }

    override suspend fun handleTokenExpiration(exception: PostgrestRestException): Boolean {
        if (exception.statusCode != 401) {
            return false
        }

        if (exception.message?.contains("JWT expired") != true) {
            return false
        }

        return refreshMutex.withLock {
            // Session still valid: no refresh needed
            val sessionBeforeRefresh = supabaseClient.auth.currentSessionOrNull()
            // A caller that queued on the mutex behind a successful refresh finds an unexpired
            // session here and skips refreshing.
            if (sessionBeforeRefresh != null && OraClock.now() < sessionBeforeRefresh.expiresAt) {
                return@withLock true
            }

            try {
                supabaseClient.auth.refreshCurrentSession()
                supabaseClient.auth.currentSessionOrNull() != null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                false
            }
        }
    }
}
