/*
 * Checks safeApiCall: a block that returns becomes Success, and a thrown exception becomes Error
 * with its message and cause. An IllegalStateException is returned at once, while an IOException
 * is retried until the call succeeds or the attempts run out. A CancellationException is rethrown
 * rather than wrapped.
 */
package com.garmenix.project.sources.remote.models

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.test.runTest

class NetworkResultTest {
    @Test
    fun `a call that returns gives Success with its data`() = runTest {
        assertEquals(NetworkResult.Success(42), safeApiCall { 42 })
    }

    @Test
    fun `a failing call gives Error with the message and cause, without retrying`() = runTest {
        var calls = 0
        val bug = IllegalStateException("Not signed in")
        // calls ends at 1, because this failure is returned without another attempt.
        val result = safeApiCall<Int>(retryDelayMs = 1) { calls++; throw bug }
        val error = result as NetworkResult.Error
        assertEquals("Not signed in", error.message)
        assertEquals(bug, error.cause)
        assertEquals(1, calls)
    }

    @Test
    fun `a dropped connection is retried until the call goes through`() = runTest {
        var calls = 0
        // The first two calls throw and the third returns, so the result is Success after three
        // calls.
        val result = safeApiCall(retryDelayMs = 1) {
            if (++calls < 3) throw IOException("Request timeout has expired") else "ok"
        }
        assertEquals(NetworkResult.Success("ok"), result)
        assertEquals(3, calls)
    }

    @Test
    fun `a connection that keeps failing ends as Error after the last attempt, and cancellation is not swallowed`() = runTest {
        var calls = 0
        // maxRetries = 2 caps the attempts at two in all, not one call plus two retries.
        val result = safeApiCall<Int>(maxRetries = 2, retryDelayMs = 1) { calls++; throw IOException("Request timeout has expired") }
        assertEquals("Request timeout has expired", (result as NetworkResult.Error).message)
        assertEquals(2, calls)
        // On the JVM, kotlinx.coroutines uses java.util.concurrent.CancellationException for
        // cancellation, so rethrowing it keeps coroutine cancellation working.
        assertFailsWith<CancellationException> { safeApiCall<Unit> { throw CancellationException("stop") } }
    }
}
