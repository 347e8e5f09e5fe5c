package com.garmenix.project

/**
 * The app's console logger. [log] prints only the storage sync diagnostics that
 * [shouldEmitSyncLog] lets through; errors and auth events are always printed.
 */
object Logger {
    fun log(message: String, tag: String? = null) {
        if (shouldEmitSyncLog(message, tag)) println(format(message, tag))
    }

    fun logError(message: String, error: Throwable? = null) {
        System.err.println(format(message, "ERROR"))
        error?.printStackTrace()
    }

    fun logAuth(message: String) {
        println(format(message, "Auth"))
    }

    private fun format(message: String, tag: String?): String =
        if (tag.isNullOrBlank()) message else "[$tag] $message"
}
