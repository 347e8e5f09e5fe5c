/*
 * Bundles a suspending action with its retry count and a default limit of three attempts.
 */
package com.garmenix.project.data

internal data class RetryAction(
    val action: suspend () -> Unit,
    val retryCount: Int = 0,           // start at 0
    val maxRetries: Int = 3
)
