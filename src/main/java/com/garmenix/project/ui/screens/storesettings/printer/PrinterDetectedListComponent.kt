/*
 * Shows the printers found by discovery as a selectable list for the printer settings screen,
 * along with a Refresh/Searching header and a status line under the list. Everything comes from
 * PrinterSettingsUiState, and every user interaction goes out through onAction as a
 * PrinterSettingsAction. Rows are matched to the saved configuration by address. A saved printer
 * that is not of NETWORK type is appended when discovery does not return it.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.data.receipt.DetectedPrinter
import com.garmenix.project.data.receipt.printerDetectionHint
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.utils.userFacingMessage
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun PrinterDetectedListComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    val config = state.printer
    // The lambda given here dispatches DetectPrinters. The returned function is what the Grant
    // permission button invokes.
    val requestNearbyPermission =
        rememberNearbyDevicesPermissionRequest { onAction(PrinterSettingsAction.DetectPrinters) }
    // Keep a saved non-network printer in the list even when discovery doesn't find it.
    val savedNotFound =
        config.address?.takeIf { addr -> state.detected.none { it.address == addr } }
            ?.takeIf { config.type != PrinterType.NETWORK }
            ?.let { addr -> DetectedPrinter(config.name ?: addr, addr, "Saved · not found right now") }
    // Example: with saved address AA, detected [BB, CC] and a non-network type, the list is BB,
    // CC, AA, and AA is labelled with config.name or else its address. With a null address or
    // NETWORK type, nothing is appended.
    val printers = state.detected + listOfNotNull(savedNotFound)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (config.type == PrinterType.NETWORK) "Printers on this network" else "Printers found",
                modifier = Modifier.weight(1f),
                color = colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // While detection runs, the spinner replaces Refresh, so this header offers no way to
            // start a second detection.
            if (state.isDetecting) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text("  Searching…", color = colors.muted, fontSize = 13.sp)
            } else {
                TextButton(onClick = { onAction(PrinterSettingsAction.DetectPrinters) }) { Text("Refresh") }
            }
        }

        printers.forEach { printer ->
            val selected = printer.address == config.address
            PrinterDetectedItem(
                printer = printer,
                selected = selected,
                colors = colors,
                onSelect = { onAction(PrinterSettingsAction.SelectDetected(printer)) },
            )
        }

        val error = state.detectError
        // Branch order sets priority: the permission prompt hides any error, and an error hides
        // the hint.
        when {
            state.needsNearbyPermission -> {
                Text(
                    text = "Ora needs the Nearby devices permission to list your paired printers.",
                    color = colors.muted,
                    fontSize = 13.sp,
                )
                OutlinedButton(onClick = requestNearbyPermission) { Text("Grant permission") }
            }
            error != null -> {
                Text(text = userFacingMessage(error), color = colors.muted, fontSize = 13.sp)
            }
            // This checks state.detected rather than printers, so the hint can appear under a
            // listed saved-but-not-found entry.
            !state.isDetecting && state.detected.isEmpty() -> {
                Text(text = printerDetectionHint(config.type), color = colors.muted, fontSize = 13.sp)
            }
            else -> {}
        }
    }
}

@Composable
fun PrinterDetectedItem(
    printer: DetectedPrinter,
    selected: Boolean,
    colors: OraSemanticColors,
    onSelect: () -> Unit,
) {
    // The clip comes before clickable so the press ripple stays inside the rounded shape. The
    // border turns to the accent colour when the row is selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, if (selected) colors.accent else colors.divider, RoundedCornerShape(12.dp))
            .clickable(onClick = onSelect)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button and the row share onSelect, so tapping either sends the same
        // SelectDetected action.
        RadioButton(selected = selected, onClick = onSelect)
        // The weight lets the text column take the width left after the radio button. maxLines = 1
        // keeps each row to two lines of text.
        Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) {
            Text(
                text = printer.name,
                color = colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            Text(
                text = printer.detail,
                color = colors.muted,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}
