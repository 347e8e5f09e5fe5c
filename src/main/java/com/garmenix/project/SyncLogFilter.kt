package com.garmenix.project

/**
 * Filters console noise down to storage sync diagnostics: true when the optional [tag] plus
 * [message] mention one of the sync components.
 */
fun shouldEmitSyncLog(
    message: String,
    tag: String? = null,
): Boolean {
    // The tag and message are joined with a space so a component named in either one matches; a
    // null or blank tag is left out.
    val haystack = buildString {
        if (!tag.isNullOrBlank()) {
            append(tag)
            append(' ')
        }
        append(message)
    }
    // Plain case-sensitive substring checks, so a component name inside a longer word also
    // matches.
    return haystack.contains("StorageImpl") ||
        haystack.contains("SyncEngineImpl") ||
        haystack.contains("RealtimeSyncBridge") ||
        haystack.contains("SyncCursorTracker") ||
        haystack.contains("BackgroundSync") ||
        haystack.contains("BackgroundSyncManager") ||
        haystack.contains("LocalDataWipe") ||
        haystack.contains("ProductImage")
}
