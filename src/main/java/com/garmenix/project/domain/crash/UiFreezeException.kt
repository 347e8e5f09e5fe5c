/*
 * Wraps a supplied UI stack and string extras in a throwable for reporting.
 */
package com.garmenix.project.domain.crash

class UiFreezeException(
    message: String,
    uiStack: Array<StackTraceElement>,
    val extras: Map<String, String> = emptyMap(),
) : Throwable(message) {
    init {
        stackTrace = uiStack
    }

    /**
     * Skips capturing the constructing thread's stack, since init supplies the stack instead.
     */
    override fun fillInStackTrace(): Throwable = this
}
