package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

// Three switch rows for showing, printing and emailing receipts; email needs Growth access.
@Composable
fun PrinterReceiptOptionsComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit
) {
    // Each callback sends a full copy of this snapshot with one field changed, so every action
    // replaces the whole receipt settings object.
    val settings = state.receipt
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ReturnRuleSwitchRow(
            "Show the receipt after payment",
            "Open the receipt options when a sale is paid.",
            settings.promptOnCompletedPayment,
            colors,
            {
                onAction(
                    PrinterSettingsAction.UpdateReceipt(
                        settings.copy(promptOnCompletedPayment = it)
                    )
                )
            }
        )
        ReturnRuleSwitchRow(
            "Offer printing",
            "Show a Print button on the receipt.",
            settings.allowPrintReceipt,
            colors,
            {
                onAction(
                    PrinterSettingsAction.UpdateReceipt(
                        settings.copy(allowPrintReceipt = it)
                    )
                )
            }
        )
        // Without Growth access the row shows off even when allowEmailReceipt is stored true, and
        // any toggle writes false, so the flag can only be switched on while access holds.
        ReturnRuleSwitchRow(
            "Offer email receipts",
            if (state.hasGrowthAccess) "Send the invoice to the customer's email." else "Part of the Growth plan.",
            settings.allowEmailReceipt && state.hasGrowthAccess,
            colors,
            { enabled ->
                onAction(
                    PrinterSettingsAction.UpdateReceipt(
                        settings.copy(allowEmailReceipt = enabled && state.hasGrowthAccess)
                    )
                )
            }
        )
    }
}
