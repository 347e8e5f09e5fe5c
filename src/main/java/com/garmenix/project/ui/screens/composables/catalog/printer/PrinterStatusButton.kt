/*
 * Builds a printer-and-scanner quick panel: a button that reflects the live printer status and
 * opens a shared content panel. PrinterStatusButton collects the status from PrinterStatusTracker
 * and passes that same value into PrinterQuickSheetContent, so the icon dot and the panel header
 * read the same status. The open flag lives in the button, and the panel gets onClose to clear it.
 * In the panel, the Check and Test Print actions set their own busy flags and hand those
 * MutableState objects to runPrinterStatusCheck and runTestPrint inside a coroutine. The scanner
 * row reads the last scan from an injected ScanFeedback.
 */
package com.garmenix.project.ui.screens.composables.catalog.printer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.data.receipt.PrinterStatusTracker
import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.ui.screens.storesettings.printer.display
import com.garmenix.project.ui.screens.storesettings.printer.displayName

import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import org.koin.compose.koinInject

/**
 * One tap target for everything printing-related. The printer icon carries a live status dot;
 * when the printer is offline on a wide layout a labelled button is shown instead.
 * Wide layouts open a dropdown, compact layouts open a bottom sheet.
 */
@Composable
fun PrinterStatusButton(model: PrinterQuickSheetModel) {
    // This is collected as Compose state, so each new status from the tracker recomposes the
    // button and any open panel. The status is read directly from PrinterStatusTracker rather than
    // injected.
    val status by PrinterStatusTracker.status.collectAsState()
    // A single flag serves both presentations: the dropdown reads it as expanded, and the bottom
    // sheet is composed only while it is true. Every dismiss path, including the panel's onClose,
    // sets it back to false.
    var open by remember { mutableStateOf(false) }
    // display() yields a colour and label pair. Only the colour is used here, and the label goes
    // into the icon's content description below.
    val dot = status.display().first
    val compact = model.isCompact
    Box(contentAlignment = Alignment.TopStart) {
        // The labelled offline button appears only on wide layouts. On compact layouts an offline
        // printer still shows the icon, with the dot taking its colour from display().
        if (status is PrinterStatus.Offline && !compact) {
            // Offline on a wide layout: a labelled button instead of the bare icon.
            TextButton(onClick = { open = true }) { openPrinterLabel() }
        } else {
            // Printer icon with the status dot in its top-end corner.
            IconButton(onClick = { open = true }) {
                // TopStart alignment on the Box, plus align(TopEnd) on the dot, pins the 9dp
                // circle over the icon's upper-right corner.
                Box(contentAlignment = Alignment.TopStart) {
                    Icon(
                        Icons.Outlined.Print,
                        contentDescription = "Printer and scanner: ${status.display().second}",
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Box(
                        Modifier
                            .align(Alignment.TopEnd)
                            .size(9.dp)
                            .clip(CircleShape)
                            .background(dot),
                    )
                }
            }
        }
        // The dropdown sits in the same Box as the button so that it is positioned against it. It
        // is composed only on wide layouts, so a compact layout never gets both the menu and the
        // sheet.
        if (!compact) {
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                PrinterQuickSheetContent(
                    model = model,
                    status = status,
                    onClose = { open = false },
                    modifier = Modifier
                        .width(340.dp)
                        .padding(16.dp),
                )
            }
        }
    }
    // The sheet is a modal overlay that needs no anchor, so it sits outside the Box. It closes by
    // leaving composition when open turns false.
    if (open && compact) {
        ModalBottomSheet(onDismissRequest = { open = false }) {
            PrinterQuickSheetContent(
                model = model,
                status = status,
                onClose = { open = false },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 8.dp),
            )
        }
    }
}

/**
 * Scanner row: camera scanning where the platform supports it, otherwise the barcode scanner
 * state, including the time and code of the last scan.
 */
@Composable
fun ScannerQuickRowComponent() {
    val feedback = koinInject<ScanFeedback>()
    val lastScan by feedback.lastScan.collectAsState()
    // The branch order matters: where camera scanning is supported, the last-scan text is never
    // shown, even after scans. For example, with no camera support and a scan of code 123 at 9:05
    // local time, the note reads "Last scan 09:05 · 123".
    val (name, note) = when {
        supportsBarcodeScanning ->
            "Camera scanning" to "Tap the scan icon during a sale"
        lastScan == null ->
            "Barcode scanner" to "No scans yet. Any USB or Bluetooth scanner works"
        else -> {
            // A delegated property cannot be smart-cast, so the null check from the previous
            // branch is repeated with !! and the value is read once into a local.
            val scan = lastScan!!
            // This converts the scan instant to the device's current time zone. padStart(2, '0')
            // then turns hour 9 and minute 5 into 09:05.
            val time = scan.at.toLocalDateTime(TimeZone.currentSystemDefault()).time
            "Barcode scanner" to
                "Last scan ${time.hour.toString().padStart(2, '0')}:${time.minute.toString().padStart(2, '0')} · ${scan.code}"
        }
    }
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (supportsBarcodeScanning) Icons.Outlined.PhotoCamera
            else Icons.Outlined.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Column {
            Text(name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

/** The shared quick sheet content: live status, Check, Test Print, and a door to full setup. */
@Composable
fun PrinterQuickSheetContent(
    model: PrinterQuickSheetModel,
    status: PrinterStatus,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This scope is tied to this composable, so a check or test print still running is cancelled
    // when this content leaves composition.
    val scope = rememberCoroutineScope()
    // The MutableState holder is kept beside the delegated var so that the same holder can be
    // passed to the coroutine helpers as a parameter.
    val checkingState = remember { mutableStateOf(false) }
    var checking by checkingState
    val testingState = remember { mutableStateOf(false) }
    var testing by testingState
    val config = model.printerConfig
    // A config of type NONE counts as no printer. That disables both action buttons and switches
    // the settings link to the setup wording.
    val hasPrinter = config != null && config.type != PrinterType.NONE

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Printer & scanner", fontSize = 17.sp, fontWeight = FontWeight.Bold)

        Surface(
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is the same colour and label pair the icon uses, with the label shown as
                // text this time.
                val (dot, label) = status.display()
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(dot),
                )
                Column(Modifier.weight(1f)) {
                    // With no config at all, a NONE config is built only to reuse displayName(),
                    // so the header reads as it would with NONE configured.
                    Text(
                        config?.displayName() ?: PrinterConfig(PrinterType.NONE).displayName(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                // One spinner covers both actions and shows while either flag is set.
                if (checking || testing) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The busy flag is set before launching, so the button disables on the next
            // recomposition and a second tap is blocked. Enabled also requires hasPrinter, so
            // config is non-null whenever this button can be pressed.
            Button(
                onClick = {
                    checking = true
                    scope.launch { config?.let { runPrinterStatusCheck(it, model, checkingState) } }
                },
                modifier = Modifier.weight(1f),
                enabled = hasPrinter && !checking,
            ) {
                checkPrinterLabel()
            }
            // The local val config allows a smart cast, so after the null check it is passed to
            // runTestPrint as non-null, and the flag is set only when a launch follows.
            OutlinedButton(
                onClick = {
                    if (config != null) {
                        testing = true
                        scope.launch { runTestPrint(config, model, testingState) }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = hasPrinter && !testing,
            ) {
                testPrinterLabel()
            }
        }

        ScannerQuickRowComponent()

        // canOpenSettings chooses between a navigation link and a read-only note.
        if (model.canOpenSettings) {
            // The panel is closed before onOpenSettings is called, so the open flag is already
            // false when navigation starts.
            TextButton(
                onClick = {
                    onClose()
                    model.onOpenSettings()
                },
            ) {
                Text(if (hasPrinter) "All printer & scanner settings" else "Set up a printer")
            }
        } else {
            Text(
                "Printer setup is managed by the owner in Store settings.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The three button labels are small composables so that each button's content slot can call them
 * directly.
 */
@Composable
private fun openPrinterLabel() {
    Text("Printer offline")
}

@Composable
private fun checkPrinterLabel() {
    Text("Check connection")
}

@Composable
private fun testPrinterLabel() {
    Text("Test print")
}
