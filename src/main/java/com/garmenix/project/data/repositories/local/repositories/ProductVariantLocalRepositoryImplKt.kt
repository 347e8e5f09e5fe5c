/*
 * Shared retry helper for local repository writes: each attempt runs inside the write gate, thrown
 * exceptions become error results, and only busy or locked errors are retried.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Runs [block] under [LocalDbWriteGate] and retries [DataResult.Error] when the message indicates
 * SQLite busy / locked, with exponential backoff. Non-busy errors are returned immediately.
 */
internal suspend fun <T> retryOnSqliteBusy(
    operationName: String,
    itemId: String,
    maxAttempts: Int = 3,
    initialDelayMs: Long = 50L,
    block: suspend () -> DataResult<T>
): DataResult<T> {
    var attempt = 1
    var delayMs = initialDelayMs
    while (true) {
        val result = try {
            // The lock is held only for the attempt itself; the backoff delay happens outside it,
            // so other writers can proceed while this one waits.
            LocalDbWriteGate.withLock(operationName, itemId) {
                block()
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation ends the loop instead of being retried as an
            // error.
            throw e
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
        when (result) {
            is DataResult.Success -> return result
            is DataResult.Error -> {
                val msg = result.message ?: ""
                val retryable = msg.contains("SQLITE_BUSY", ignoreCase = true) ||
                    msg.contains("database is locked", ignoreCase = true)
                // With the defaults, three attempts run with waits of 50 ms and then 100 ms, and
                // the third failure is returned.
                if (!retryable || attempt >= maxAttempts) return result
                delay(delayMs)
                attempt++
                delayMs *= 2
            }
        }
    }
}
