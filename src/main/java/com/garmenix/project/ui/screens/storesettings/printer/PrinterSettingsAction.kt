/*
 * Defines a sealed set of thirteen actions for the printer settings screen, each a UiAction; those
 * that need input are data classes carrying it, and the rest are payload-free data objects.
 * Because the interface is sealed, a when over it without an else branch must name every subtype,
 * so adding one forces each such when to handle it.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import com.garmenix.project.data.receipt.DetectedPrinter
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.ScannerConfig
import com.garmenix.project.ui.utils.UiAction

sealed interface PrinterSettingsAction : UiAction {
    data class Load(val businessId: String, val businessName: String) : PrinterSettingsAction
    data class EditPrinter(val config: PrinterConfig) : PrinterSettingsAction
    data class EditReceipt(val settings: ReceiptSettings) : PrinterSettingsAction
    data class EditScanner(val config: ScannerConfig) : PrinterSettingsAction
    data class TestScan(val code: String) : PrinterSettingsAction
    /**
     * Data objects are single instances, so repeated sends of the same action compare equal.
     */
    data object DetectPrinters : PrinterSettingsAction
    data class SelectDetected(val printer: DetectedPrinter) : PrinterSettingsAction
    data object Save : PrinterSettingsAction
    data object DiscardChanges : PrinterSettingsAction
    data object TestPrint : PrinterSettingsAction
    data object Reconnect : PrinterSettingsAction
    data object Upgrade : PrinterSettingsAction
    data object ConsumeEvent : PrinterSettingsAction
}
