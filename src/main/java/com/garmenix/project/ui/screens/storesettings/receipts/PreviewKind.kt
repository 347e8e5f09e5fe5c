package com.garmenix.project.ui.screens.storesettings.receipts

/** Which document the preview is rendering. */
private enum class PreviewKind(val label: String) {
    /**
     * Each entry pairs a previewed document with its display label.
     */
    RECEIPT("Printed receipt"),
    INVOICE("Invoice PDF"),
}
