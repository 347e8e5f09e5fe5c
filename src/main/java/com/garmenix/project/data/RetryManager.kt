/*
 * Declares a queue of retried suspending actions that can be cleared, exposing how many remain
 * pending as a state flow.
 */
package com.garmenix.project.data

import kotlinx.coroutines.flow.StateFlow

interface RetryManager {
    suspend fun enqueue(maxRetries: Int = 3, action: suspend () -> Unit)
    fun clear()
    val pendingCount: StateFlow<Int>
}
