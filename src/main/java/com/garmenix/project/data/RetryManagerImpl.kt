package com.garmenix.project.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val BACKOFF_DELAYS = longArrayOf(200, 1000, 5000)

/**
 * Manages a queue of failed network actions and retries them when
 * the network becomes available, with exponential backoff.
 */
class RetryManagerImpl(
    private val networkMonitor: NetworkMonitor
) : RetryManager {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()
    private val pendingActions = mutableListOf<RetryAction>()
    private val _pendingCount = MutableStateFlow(0)
    override val pendingCount: StateFlow<Int> = _pendingCount.asStateFlow()

    init {
        // Watch for network changes and retry pending actions
        scope.launch {
            // A new emission cancels any retry pass still running.
            networkMonitor.isConnected.collectLatest { connected ->
                if (connected) {
                    retryAll()
                }
            }
        }
    }

    override suspend fun enqueue(maxRetries: Int, action: suspend () -> Unit) {
        mutex.withLock {
            pendingActions.add(
                RetryAction(
                    action = action,
                    retryCount = 0,
                    maxRetries = maxRetries
                )
            )
            _pendingCount.value = pendingActions.size
        }
    }

    internal suspend fun retryAll() {
        // Take a snapshot and empty the queue under the lock, so actions run outside it and
        // enqueue is not blocked during a retry pass.
        val actionsToRetry = mutex.withLock {
            val actions = pendingActions.toList()
            pendingActions.clear()
            _pendingCount.value = 0
            actions
        }

        var index = 0
        try {
            while (index < actionsToRetry.size) {
                retryWithBackoff(actionsToRetry[index])
                index++
            }
        } finally {
            // Put back the actions this pass did not finish, so a cancelled pass loses none.
            if (index < actionsToRetry.size) {
                withContext(NonCancellable) {
                    mutex.withLock {
                        pendingActions.addAll(0, actionsToRetry.subList(index, actionsToRetry.size))
                        _pendingCount.value = pendingActions.size
                    }
                }
            }
        }
    }

    private suspend fun retryWithBackoff(action: RetryAction) {
        var retries = action.retryCount
        // The action always runs at least once, even when maxRetries is 0
        while (true) {
            // Apply exponential backoff: 200ms, 1s, 5s
            if (retries > 0) {
                // retries is the number of failed runs so far, so the first retry waits 200ms, the
                // second 1s, and every later one repeats the last 5s entry.
                val delayMs = BACKOFF_DELAYS.getOrElse(retries - 1) { BACKOFF_DELAYS.last() }
                delay(delayMs)
            }

            try {
                action.action()
                return // Success, no need to retry
            } catch (e: CancellationException) {
                // Rethrown so cancellation stops the loop instead of counting as a failed attempt.
                throw e // Don't catch cancellation
            } catch (e: Exception) {
                // maxRetries caps total runs: with 3, the action runs up to three times, waiting
                // 200ms then 1s, and is then dropped without being queued again.
                retries++
                if (retries >= action.maxRetries) {
                    // Max retries reached, give up
                    return
                }
            }
        }
    }

    override fun clear() {
        // Empties the queue; network watching keeps running.
        scope.launch {
            mutex.withLock {
                pendingActions.clear()
                _pendingCount.value = 0
            }
        }
    }
}
