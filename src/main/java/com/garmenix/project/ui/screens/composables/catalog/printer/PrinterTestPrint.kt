package com.garmenix.project.ui.screens.composables.catalog.printer

import androidx.compose.runtime.MutableState
import com.garmenix.project.data.receipt.printTestReceipt
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.utils.userMessage

/** Sends a test receipt to the printer and reports the outcome through the model's message callback. */
suspend fun runTestPrint(
    printer: PrinterConfig,
    model: PrinterQuickSheetModel,
    isTesting: MutableState<Boolean>
) {
    val result = printTestReceipt(printer, model.businessId, model.businessName, model.receiptSettings)
    // Reset before the result is inspected, so the testing state ends on both success and failure.
    isTesting.value = false
    // Failures are reported through userMessage, given a hint about power, connection and paper.
    result
        .onSuccess { model.onMessage("Test receipt sent to the printer") }
        .onFailure { model.onMessage("Test print failed. ${it.userMessage("Check the printer is on, connected and has paper.")}") }
}
