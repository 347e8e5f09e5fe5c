package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors

private val printerTypes: List<PrinterType> = listOf(
    PrinterType.BLUETOOTH,
    PrinterType.NETWORK,
    PrinterType.USB,
    PrinterType.PDF,
    PrinterType.NONE,
)

@Composable
fun PrinterSettingsSection(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (PrinterSettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Desktop uses a narrow 4.dp inset and mobile uses 20.dp. The save row below reuses this value
    // so both edges line up.
    val sidePadding = if (isDesktop) 4.dp else 20.dp

    Column(
        modifier = modifier.fillMaxSize(),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this column only the height left over after the save row, so the row
        // stays on screen and only this part scrolls. The padding comes after verticalScroll, so
        // it scrolls with the content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = sidePadding, vertical = 16.dp),

            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PrinterStatusComponent(state = state, colors = colors, onAction = onAction)

            SheetSectionLabel("Receipt printer", colors, Modifier.padding(top = 4.dp))
            // The picked configuration goes through onPrinterConfigChanged rather than straight to
            // onAction.
            PrinterTypeComponent(state.printer) { onPrinterConfigChanged(onAction, it) }
            PrinterConnectionComponent(state, colors, onAction)

            SheetSectionLabel("After a sale", colors, Modifier.padding(top = 8.dp))
            PrinterReceiptOptionsComponent(state, colors, onAction)

            SheetSectionLabel("Show on the receipt", colors, Modifier.padding(top = 8.dp))
            PrinterReceiptFieldsComponent(
                settings = state.receipt,
                colors = colors,
                onChange = { onReceiptSettingsChanged(onAction, it) },
            )

            // Barcode scanner settings, below the printer settings.
            ScannerSettingsComponent(state, colors, onAction)

            Text("Applies to this device only.", color = colors.muted, fontSize = 12.sp)
        }

        // Save button pinned below the scrolling content: fixed width at the end
        // on desktop, full width on mobile.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = sidePadding, vertical = 12.dp),
            horizontalArrangement = if (isDesktop) Arrangement.End else Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Enabled only while there are unsaved changes and no save is running, so a second tap
            // during saving cannot send a duplicate Save action.
            SheetPrimaryButton(
                text = if (state.isSaving) "Saving…" else "Save changes",
                enabled = state.hasChanges && !state.isSaving,
                colors = colors,
                modifier = if (isDesktop) Modifier.width(220.dp) else Modifier.fillMaxWidth(),
                onClick = { onAction(PrinterSettingsAction.Save) },
            )
        }
    }
}
