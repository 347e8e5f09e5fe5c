/*
 * Runs a suspend remote call and wraps its value or failure in a NetworkResult, retrying some
 * failures. safeApiCall moves the work to the Default dispatcher and hands it to callWithRetries.
 * callWithRetries first waits for the interceptor's session to load, then loops up to maxRetries
 * times. A PostgrestRestException gets one token refresh and an immediate repeat of the call.
 * Other server errors and connection errors are retried with growing delays, and any other
 * exception ends the loop at once.
 */
package com.garmenix.project.sources.remote.models

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.utils.isConnectionError
import com.garmenix.project.sources.remote.utils.isStaleConnectionError

import io.github.jan.supabase.postgrest.exception.PostgrestRestException

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// transforms function results into NetworkResult with automatic retry handling for connection errors
suspend fun <T> safeApiCall(
    tokenInterceptor: SupabaseTokenInterceptor? = null,
    maxRetries: Int = 3,
    retryDelayMs: Long = 1000,
    apiCall: suspend () -> T
): NetworkResult<T> = withContext(Dispatchers.Default) {
    callWithRetries(tokenInterceptor, maxRetries, retryDelayMs, apiCall)
}

private suspend fun <T> callWithRetries(
    tokenInterceptor: SupabaseTokenInterceptor?,
    maxRetries: Int,
    retryDelayMs: Long,
    apiCall: suspend () -> T
): NetworkResult<T> {
    // Both flags last across loop iterations, so a token refresh made in one attempt is never
    // tried again in a later attempt.
    var tokenRefreshAttempted = false
    var tokenRefreshFailed = false
    tokenInterceptor?.awaitSessionLoaded()

    repeat(maxRetries) { attempt ->
        try {
            try {
                return NetworkResult.Success(apiCall())
            } catch (error: PostgrestRestException) {
                // the token is refreshed at most once per call; further server errors go to the retry handling
                if (tokenRefreshAttempted) {
                    throw error
                }

                tokenRefreshAttempted = true
                // A null interceptor counts as a failed refresh, so the server error is returned
                // at once without any retries.
                val refreshed = tokenInterceptor?.handleTokenExpiration(error) == true
                if (!refreshed) {
                    tokenRefreshFailed = true
                    throw error
                }
                // If this repeat call throws, the exception skips the inner catch and reaches the
                // outer retry handling below.
                return NetworkResult.Success(apiCall())
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: PostgrestRestException) {
            if (tokenRefreshFailed) {
                return NetworkResult.Error(error.readableMessage(), throwable = error)
            }
            val isLastAttempt = attempt == maxRetries - 1
            if (isLastAttempt) {
                return NetworkResult.Error(error.readableMessage(), throwable = error)
            }
            // The wait grows linearly: with the defaults, it waits 1000 ms after attempt 0 and
            // 2000 ms after attempt 1, and attempt 2 returns the error.
            delay((retryDelayMs * (attempt + 1)).milliseconds)
        } catch (error: Exception) {
            val isLastAttempt = attempt == maxRetries - 1
            if (!isLastAttempt && error.isConnectionError()) {
                if (error.isStaleConnectionError()) {
                    // Stale connections get a short fixed wait instead of the growing one.
                    delay(150.milliseconds)
                } else {
                    delay((retryDelayMs * (attempt + 1)).milliseconds)
                }
            } else {
                return NetworkResult.Error(error.message ?: "An error occurred", throwable = error)
            }
        }
    }

    // This line is reached only when maxRetries is zero or less, because the last attempt always
    // returns.
    return NetworkResult.Error("Request failed after $maxRetries attempts")
}

/** The outcome of a remote call: the decoded [data], or an error [message] with its cause. */
sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()

    data class Error(
        val message: String,
        val throwable: Throwable? = null,
        val isUserCancelled: Boolean = false,
        val isStoreUnavailable: Boolean = false,
    ) : NetworkResult<Nothing>() {
        val cause: Throwable? get() = throwable
    }
}
