package com.garmenix.project.domain.crash

/**
 * Carries the stack of the stuck thread instead of the stack where it was
 * created. fillInStackTrace() does nothing, so the supplied stack is kept.
 */
class StartupStuckException(
    message: String,
    stack: Array<StackTraceElement>,
) : Throwable(message) {

    init {
        stackTrace = stack
    }

    /**
     * Skips capturing the creation stack; the stack set in init is kept.
     */
    override fun fillInStackTrace(): Throwable = this
}
