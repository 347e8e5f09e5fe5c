package com.garmenix.project.ui.screens.storesettings.models

import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsAction
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsUiState
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsAction
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsUiState
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingAction
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingUiState
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptPreviewBusiness

/**
 * The section states and their callbacks, gathered into one argument.
 */
data class StoreSettingsSectionModels(
    val customers: CustomerSettingsUiState,
    val onCustomersAction: (CustomerSettingsAction) -> Unit,
    val onSaveCustomers: () -> Unit,
    val receipts: ReceiptBrandingUiState,
    val onReceiptsAction: (ReceiptBrandingAction) -> Unit,
    val onSaveReceipts: () -> Unit,
    val previewBusiness: ReceiptPreviewBusiness,
    val printer: PrinterSettingsUiState,
    val onPrinterAction: (PrinterSettingsAction) -> Unit,
)
