package com.garmenix.project.ui.screens.storesettings.printer

import com.garmenix.project.data.receipt.DetectedPrinter
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.ScannerConfig
import com.garmenix.project.ui.utils.UiState

/**
 * Each setting is held twice: the saved copy mirrors the last save, and the plain copy holds the
 * user's edits. hasChanges compares each pair with equals, so after a successful save the saved
 * field must be set to the saved value, or the screen keeps reporting unsaved changes.
 */
data class PrinterSettingsUiState(
    val businessId: String? = null,
    val businessName: String = "",
    val savedPrinter: PrinterConfig = PrinterConfig(PrinterType.NONE),
    val printer: PrinterConfig = PrinterConfig(PrinterType.NONE),
    val savedReceipt: ReceiptSettings = ReceiptSettings(),
    val receipt: ReceiptSettings = ReceiptSettings(),
    val savedScanner: ScannerConfig = ScannerConfig(),
    val scanner: ScannerConfig = ScannerConfig(),
    /** Result of the last test scan — null if no scan yet. */
    val lastTestScan: String? = null,
    val status: PrinterStatus = PrinterStatus.Unchecked,
    val isTesting: Boolean = false,
    val isChecking: Boolean = false,
    val isSaving: Boolean = false,
    val detected: List<DetectedPrinter> = emptyList(),
    val isDetecting: Boolean = false,
    /** Set when the last detection scan failed. */
    val detectError: String? = null,
    /** True when the nearby-devices permission isn't granted. */
    val needsNearbyPermission: Boolean = false,
    /** Whether the business has Growth access. */
    val hasGrowthAccess: Boolean = false,
    val event: PrinterSettingsEvent? = null,
) : UiState {
    /** The printer, receipt or scanner settings changed since the last save. */
    val hasChanges: Boolean
        get() = printer != savedPrinter || receipt != savedReceipt || scanner != savedScanner
}
