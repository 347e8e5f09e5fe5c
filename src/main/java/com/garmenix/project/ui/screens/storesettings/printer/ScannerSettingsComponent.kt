/*
 * Renders the barcode-scanner part of a settings sheet, plus a box for testing scanner input.
 * ScannerSettingsComponent reads scanner preferences from PrinterSettingsUiState and sends every
 * toggle or test scan up through onAction as a PrinterSettingsAction. The only state it holds
 * itself is whether the test box is shown. The layout depends on supportsBarcodeScanning: with
 * camera scanning it adds a vibration toggle and hides the test box until asked, and otherwise it
 * explains hardware scanners and opens the box at once. ScannerTestBoxComponent keeps its own
 * typed text, passes each non-blank entry up on Enter, and shows whatever lastScan the caller
 * feeds back.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun ScannerSettingsComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    // The test box starts open when the device has no camera scanning.
    var showTestBox by remember { mutableStateOf(!supportsBarcodeScanning) }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SheetSectionLabel(
            if (supportsBarcodeScanning) "Barcode scanning" else "Barcode scanner",
            colors,
            modifier = Modifier.padding(top = 8.dp),
        )

        // Only the camera-scanning branch offers vibration, while the beep toggle below appears in
        // both branches.
        if (supportsBarcodeScanning) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.PhotoCamera,
                    contentDescription = null,
                    tint = colors.accent,
                )
                Text(
                    text = "Uses this device's camera. Tap the scan icon in Catalog during a sale.",
                    color = colors.muted,
                    fontSize = 13.sp,
                )
            }
            // The switch sends a copy of state.scanner with only vibrationEnabled changed, so the
            // other scanner fields carry through as they are; the shown value changes only after
            // the caller applies EditScanner and recomposes with the new state.
            ReturnRuleSwitchRow(
                title = "Vibrate on scan",
                description = "A short buzz when a code is read.",
                checked = state.scanner.vibrationEnabled,
                colors = colors,
                onCheckedChange = {
                    onAction(PrinterSettingsAction.EditScanner(state.scanner.copy(vibrationEnabled = it)))
                },
            )
        } else {
            Text(
                text = "Any USB or Bluetooth scanner works with no setup. Plug it in or pair it, then test it here.",
                color = colors.muted,
                fontSize = 13.sp,
            )
        }

        // Same copy pattern as the vibration row, changing only soundEnabled.
        ReturnRuleSwitchRow(
            title = "Beep on scan",
            description = "A short sound when a code is read.",
            checked = state.scanner.soundEnabled,
            colors = colors,
            onCheckedChange = {
                onAction(PrinterSettingsAction.EditScanner(state.scanner.copy(soundEnabled = it)))
            },
        )

        // Once the button sets showTestBox to true, nothing here sets it back to false. Because
        // the flag is held with remember, it returns to its starting value only when this
        // composable leaves composition.
        if (showTestBox) {
            ScannerTestBoxComponent(
                lastScan = state.lastTestScan,
                colors = colors,
                onScanned = { onAction(PrinterSettingsAction.TestScan(it)) },
            )
        } else {
            TextButton(onClick = { showTestBox = true }) {
                Text("Test a scanner")
            }
        }
    }
}

/**
 * A text field that captures scanner input: hardware readers type the code
 * followed by Enter, which submits it. Manual typing works the same way.
 */
@Composable
fun ScannerTestBoxComponent(
    lastScan: String?,
    colors: OraSemanticColors,
    onScanned: (String) -> Unit,
) {
    // Holds just the text being typed or scanned; it is cleared after every submit attempt.
    var input by remember { mutableStateOf("") }

    // Called from both the hardware Enter handler and the on-screen Done action. Blank or
    // whitespace-only input is dropped without calling onScanned, but the field still clears: "  "
    // is discarded, while "ABC123" is reported and then cleared.
    fun submit() {
        if (input.isNotBlank()) onScanned(input)
        input = ""
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(1.dp, colors.cardBorder), RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "Test your scanner",
            color = colors.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The preview handler sees key events before the field does. Returning true for the Enter
        // key-up stops the field from receiving that event, which lets a scanner that ends each
        // code with Enter submit it. Both the main Enter key and the numpad Enter key match.
        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { event ->
                    if (
                        event.type == KeyEventType.KeyUp &&
                        (event.key == Key.Enter || event.key == Key.NumPadEnter)
                    ) {
                        submit()
                        true
                    } else {
                        // Key-down events and all other keys return false, so ordinary typing and
                        // scanner characters still reach the field through onValueChange.
                        false
                    }
                },
            placeholder = { Text("Scan or type a barcode, then Enter") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            singleLine = true,
        )
        // The banner depends only on the lastScan the caller supplies, not on the current input,
        // so it stays visible while a new code is typed.
        if (lastScan != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFECFDF3))
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF067647),
                )
                // Shows the reported string exactly as it was submitted, with no trimming, so
                // surrounding spaces in a scan appear here too.
                Text(
                    text = "Scanner works. Read $lastScan",
                    color = Color(0xFF054F31),
                    fontSize = 13.sp,
                )
            }
        }
    }
}
