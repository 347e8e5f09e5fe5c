/*
 * Serializes local database writes through one mutex and remembers which operation and entity hold
 * it. When a caller's wait plus run passes the timeout, it logs the current holder and how long
 * the lock has been held, then rethrows. The `holder` field is the only state shared between
 * callers, and it is set only while the lock is held.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.Logger
import com.garmenix.project.domain.time.OraClock
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * This limit covers both waiting for the mutex and running the block, so a slow block can time out
 * its own caller.
 */
private const val LOCAL_DB_WRITE_TIMEOUT_MS = 15_000L

/**
 * Single-flight gate for local database write work.
 */
object LocalDbWriteGate {
    private val mutex = Mutex()
    /**
     * Non-null only while a block runs. The timeout handler reads it outside the lock.
     */
    private var holder: Holder? = null

    private data class Holder(
        val operationName: String,
        val entityId: String,
        val acquiredAtMs: Long
    )

    suspend fun <T> withLock(
        operationName: String,
        entityId: String,
        block: suspend () -> T
    ): T {
        try {
            return withTimeout(LOCAL_DB_WRITE_TIMEOUT_MS) {
                mutex.withLock {
                    holder = Holder(
                        operationName = operationName,
                        entityId = entityId,
                        acquiredAtMs = OraClock.now().toEpochMilliseconds()
                    )
                    try {
                        block()
                    } finally {
                        // Cleared in finally so a block that throws or is cancelled does not leave
                        // a stale holder behind.
                        holder = null
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // If the timeout fired while this caller waited, this is the other owner. If it fired
            // during this caller's own block, this is the caller itself.
            val current = holder
            // For example, acquired at 1000 and now 16000 gives 15000. With no holder the value is
            // 0.
            val heldForMs = current?.let {
                OraClock.now().toEpochMilliseconds() - it.acquiredAtMs
            } ?: 0L
            Logger.logError(
                "LocalDbWriteGate timed out after ${LOCAL_DB_WRITE_TIMEOUT_MS}ms " +
                    "operation=$operationName entityId=$entityId " +
                    "heldBy=${current?.operationName ?: "none"} " +
                    "heldEntityId=${current?.entityId ?: "none"} " +
                    "heldForMs=$heldForMs",
                e
            )
            throw e
        }
    }
}
