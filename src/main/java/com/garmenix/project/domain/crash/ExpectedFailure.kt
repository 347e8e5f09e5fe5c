package com.garmenix.project.domain.crash

import com.garmenix.project.domain.utils.isUserInputError
import java.util.concurrent.CancellationException

/**
 * On the JVM this CancellationException type also covers coroutine cancellation. The message
 * checks catch reports without a throwable.
 */
internal fun isExpectedFailure(message: String, throwable: Throwable?): Boolean = when {
    // Coroutine cancellation, either as the throwable itself or as a message-only
    // "Job was cancelled" error.
    throwable is CancellationException -> true
    "Job was cancelled" in message -> true
    // Recoverable user-input messages.
    isUserInputError(message) -> true
    else -> false
}
