package com.garmenix.project.data.receipt

/**
 * invoiceMessage uses an exhaustive when, so adding a constant requires a new branch there.
 */
enum class ShareResult {
    /** The content was shared through the platform share sheet. */
    SHARED,

    /**
     * Content was copied to the clipboard because no share sheet is available on this platform
     * ([ShareManager.shareText] and [ShareManager.shareFile] on JVM).
     */
    COPIED_TO_CLIPBOARD,

    /** A PDF file was saved to the local filesystem instead of being shared. */
    SAVED,

    /** The share sheet was shown but the user dismissed it without sharing. */
    CANCELLED,
}
