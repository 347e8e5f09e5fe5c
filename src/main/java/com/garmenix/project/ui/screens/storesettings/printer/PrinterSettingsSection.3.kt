package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun PrinterConnectionComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    val printer = state.printer

    // Remembered on onAction so the same instance survives recompositions, and the callbacks keyed
    // on it below are not rebuilt needlessly.
    val updatePrinter: (PrinterConfig) -> Unit = remember(onAction) {
        { onAction(PrinterSettingsAction.PrinterChanged(it)) }
    }
    // Runs printer detection on open and again whenever the connection type changes.
    LaunchedEffect(printer.type) { onAction(PrinterSettingsAction.DetectPrinters) }

    // This return comes after the effect, so switching to NONE still triggers DetectPrinters; it
    // only skips the fields.
    if (printer.type == PrinterType.NONE) return

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Detected printers.
        if (printer.type in listOf(PrinterType.BLUETOOTH, PrinterType.USB, PrinterType.NETWORK)) {
            PrinterDetectedListComponent(state, colors, onAction)
        }

        // Manual entry for network printers the detection missed — IP and port side by side.
        if (printer.type == PrinterType.NETWORK) {
            Text("Or enter its IP address", fontSize = 13.sp, color = colors.muted)
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each callback is keyed on printer and copies it. It is rebuilt after every
                // change, so an edit never restores stale values in other fields.
                OutlinedTextField(
                    value = printer.address.orEmpty(),
                    onValueChange = remember(updatePrinter, printer) { { updatePrinter(printer.copy(address = it)) } },
                    label = { Text("IP/hostname") },
                    singleLine = true,
                    modifier = Modifier.weight(2f),
                )
                // Digits are filtered out of the input before parsing. Input that parses to
                // nothing or overflows Int falls back to 9100: "" → 9100, "91a00" → 9100,
                // "99999999999" → 9100. So clearing the field sets 9100 instead of leaving it
                // empty.
                OutlinedTextField(
                    value = printer.port?.toString().orEmpty(),
                    onValueChange = remember(updatePrinter, printer) {
                        { updatePrinter(printer.copy(port = it.filter(Char::isDigit).toIntOrNull() ?: 9100)) }
                    },
                    label = { Text("Port") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    placeholder = { Text("9100") },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // PDF output directory.
        if (printer.type == PrinterType.PDF) {
            OutlinedTextField(
                value = printer.outputPath.orEmpty(),
                onValueChange = remember(updatePrinter, printer) { { updatePrinter(printer.copy(outputPath = it)) } },
                label = { Text("Save PDFs to") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Paper width. Only thermal printers have one — for PDF there is no paper.
        if (printer.type != PrinterType.PDF) {
            // Shown for every remaining type, since NONE returned early and PDF is excluded.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Paper width", fontSize = 14.sp, modifier = Modifier.weight(1f))
                SingleChoiceSegmentedButtonRow {
                    // A paperWidth other than 58 or 80 leaves neither button selected.
                    SegmentedButton(
                        selected = printer.paperWidth == 58,
                        onClick = remember(printer) { { updatePrinter(printer.copy(paperWidth = 58)) } },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    ) { Text("58mm") }
                    SegmentedButton(
                        selected = printer.paperWidth == 80,
                        onClick = remember(printer) { { updatePrinter(printer.copy(paperWidth = 80)) } },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    ) { Text("80mm") }
                }
            }
        }
    }
}
