package com.garmenix.project.ui.screens.storesettings.receipts

/** Which document the preview is rendering. */
internal enum class PreviewKind(val label: String) {
    /**
     * Each entry pairs a previewed document with its display label.
     */
    RECEIPT("Printed receipt"),
    INVOICE("Invoice PDF"),
}
