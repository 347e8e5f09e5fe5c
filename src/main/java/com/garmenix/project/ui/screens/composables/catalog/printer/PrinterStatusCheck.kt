/*
 * Asks the status tracker about one printer, clears the caller's checking flag, then reports
 * connected or unreachable through the model's message callback.
 */
package com.garmenix.project.ui.screens.composables.catalog.printer

import androidx.compose.runtime.MutableState
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.data.receipt.PrinterStatusTracker
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.ui.screens.storesettings.printer.display

/** Checks whether the printer is reachable and reports the result through the model's message callback. */
suspend fun runPrinterStatusCheck(
    config: PrinterConfig,
    model: PrinterQuickSheetModel,
    isChecking: MutableState<Boolean>
) {
    // Suspends until the tracker returns a status; only Ready counts as connected.
    val status = PrinterStatusTracker.check(config)
    isChecking.value = false
    // Any other status is reported with the second component of what display() returns for it.
    model.onMessage(
        if (status is PrinterStatus.Ready) "Printer is connected"
        else "Printer not reachable: ${status.display().second}"
    )
}
