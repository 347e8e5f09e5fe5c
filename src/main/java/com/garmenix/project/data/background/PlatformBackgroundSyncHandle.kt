/*
 * Wraps a caller-supplied callback so that background sync can be stopped through close.
 */
package com.garmenix.project.data.background

class PlatformBackgroundSyncHandle(
    private val onClose: () -> Unit,
) {
    /**
     * Every call runs onClose again, because nothing here records an earlier close.
     */
    fun close() = onClose()
}
