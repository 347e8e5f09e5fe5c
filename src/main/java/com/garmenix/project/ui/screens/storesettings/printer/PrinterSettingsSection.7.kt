package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings

// Stores the entered connection target; a blank entry clears it.
private fun updateConnectionTarget(onChange: (PrinterConfig) -> Unit, config: PrinterConfig, value: String) {
    // Whitespace-only input counts as blank; anything else is stored as typed, untrimmed.
    onChange(config.copy(connectionTarget = if (value.isBlank()) null else value))
}

// One segmented button per supported paper width.
@Composable
private fun SingleChoiceSegmentedButtonRowScope.PaperWidthButtons(
    config: PrinterConfig,
    onChange: (PrinterConfig) -> Unit,
) {
    // The shape count is fixed at 2, so a new width here needs that count changed too. A stored
    // width not in this list selects no button.
    listOf(58, 80).forEachIndexed { index, width ->
        SegmentedButton(
            selected = config.paperWidthMm == width,
            onClick = { onChange(config.copy(paperWidthMm = width)) },
            shape = SegmentedButtonDefaults.itemShape(index = index, count = 2),
        ) {
            Text("$width mm")
        }
    }
}

private fun toggleAutoPrint(
    onAction: (PrinterSettingsAction) -> Unit,
    settings: ReceiptSettings,
    enabled: Boolean,
) {
    onAction(PrinterSettingsAction.EditReceipt(settings.copy(autoPrint = enabled)))
}

private fun togglePrintCustomerCopy(
    onAction: (PrinterSettingsAction) -> Unit,
    settings: ReceiptSettings,
    enabled: Boolean,
) {
    onAction(PrinterSettingsAction.EditReceipt(settings.copy(printCustomerCopy = enabled)))
}

// The logo option needs Growth access; without it the upgrade flow is requested instead.
private fun toggleShowLogo(
    state: PrinterSettingsUiState,
    onAction: (PrinterSettingsAction) -> Unit,
    settings: ReceiptSettings,
    enabled: Boolean,
) {
    // Without access the requested value is dropped and showLogo keeps its current value, whether
    // switching on or off.
    if (state.hasGrowthAccess) {
        onAction(PrinterSettingsAction.EditReceipt(settings.copy(showLogo = enabled)))
    } else {
        onAction(PrinterSettingsAction.Upgrade)
    }
}

// Updaters for the toggleable receipt fields, in display order.
private fun receiptFieldUpdates(settings: ReceiptSettings): List<(Boolean) -> ReceiptSettings> = listOf(
    { v -> settings.copy(showStoreName = v) },
    { v -> settings.copy(showAddress = v) },
    { v -> settings.copy(showTel = v) },
    { v -> settings.copy(showEmail = v) },
    { v -> settings.copy(showOrderNumber = v) },
    { v -> settings.copy(showDateTime = v) },
    { v -> settings.copy(showStaffName = v) },
    { v -> settings.copy(showTaxBreakdown = v) },
    { v -> settings.copy(showPaymentMethod = v) },
)

/**
 * Each update copies the settings captured when receiptFieldUpdates was built, so stale lists
 * overwrite later edits.
 */
private fun applyReceiptFieldUpdate(
    onChange: (ReceiptSettings) -> Unit,
    update: (Boolean) -> ReceiptSettings,
    value: Boolean,
) {
    onChange(update(value))
}
