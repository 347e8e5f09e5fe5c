/*
 * Wraps a suspending block so it can be invoked later, returning its result unchanged.
 */
package com.garmenix.project.data.repositories.local.repositories

internal class RetryBlockResult(
    private val block: suspend () -> Any?,
) {
    suspend operator fun invoke(): Any? {
        return block()
    }
}
