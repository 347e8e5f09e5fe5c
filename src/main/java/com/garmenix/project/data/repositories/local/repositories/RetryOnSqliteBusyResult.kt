/*
 * Holds a suspending block, and invoking the instance runs the block and returns its result.
 */
package com.garmenix.project.data.repositories.local.repositories

internal class RetryOnSqliteBusyResult(private val block: suspend () -> Any?){suspend operator fun invoke(): Any? = block()
}
