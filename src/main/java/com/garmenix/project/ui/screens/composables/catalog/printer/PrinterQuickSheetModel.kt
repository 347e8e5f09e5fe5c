/*
 * Holds the data and callbacks for a printer quick sheet in one value; printerConfig may be null,
 * and actions go out through onOpenSettings and onMessage.
 */
package com.garmenix.project.ui.screens.composables.catalog.printer

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings

data class PrinterQuickSheetModel(
    val printerConfig: PrinterConfig?,
    val businessId: String,
    val businessName: String,
    val receiptSettings: ReceiptSettings,
    val canOpenSettings: Boolean,
    val isCompact: Boolean,
    val onOpenSettings: () -> Unit,
    val onMessage: (String) -> Unit,
)
