/*
 * Renders the printer and receipt settings section as stateless Compose UI. What it shows comes
 * from PrinterSettingsUiState, and edits and button presses go out as PrinterSettingsAction values
 * through one onAction callback. PrinterSettingsSection stacks a status card, connection-type
 * picker, connection fields, receipt switches and scanner settings in a scrolling column, with the
 * Save button kept outside the scroll. Each edit copies the current PrinterConfig or
 * ReceiptSettings with one field changed and sends the whole new value, so each handler depends on
 * the state it was composed with. Extension helpers turn a PrinterStatus and a PrinterConfig into
 * the colour and text of the status card.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

private val printerTypes: List<PrinterType> = listOf(
    PrinterType.BLUETOOTH,
    PrinterType.NETWORK,
    PrinterType.USB,
    PrinterType.PDF,
    PrinterType.NONE,
)

/**
 * Lays out the whole section. The caller owns the state and must handle every
 * PrinterSettingsAction it sends, including Save, before any edit is kept.
 */
@Composable
fun PrinterSettingsSection(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (PrinterSettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Desktop uses a narrow 4dp side inset and mobile 20dp. The same value pads both the scrolling
    // content and the Save row, so their edges line up.
    val sidePadding = if (isDesktop) 4.dp else 20.dp

    Column(
        modifier = modifier.fillMaxSize(),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this column only the height left over after the Save row. The content
        // scrolls inside that space while the button below stays in view.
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
            // Picking a type sends a copy of the current config with only the type changed, so
            // address, port, output path and paper width carry over between types.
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
            // Enabled only when there are unsaved changes and no save is running, which also
            // blocks a second Save tap while isSaving is true. The label switches to show that a
            // save is in progress.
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

/**
 * Shows the saved printer, not the one being edited. The title and the Reconnect check use
 * savedPrinter, while Test Print is gated on the edited printer's type.
 */
@Composable
internal fun PrinterStatusComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    // The pair from display() destructures in order: first the dot colour, then the status text.
    val (dotColor, label) = state.status.display()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(1.dp, colors.cardBorder), RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(dotColor),
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = state.savedPrinter.displayName(),
                    color = colors.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(text = label, color = colors.muted, fontSize = 12.sp)
            }
            // One spinner stands for both a running connection check and a running test print.
            if (state.isChecking || state.isTesting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Disabled while a check is already running, so checks don't overlap. Also disabled
            // when the saved type is NONE, since there is nothing to reconnect to.
            OutlinedButton(
                onClick = { onAction(PrinterSettingsAction.Reconnect) },
                enabled = !state.isChecking && state.savedPrinter.type != PrinterType.NONE,
                modifier = Modifier.weight(1f),
            ) { Text("Reconnect") }
            // Disabled while a test print is running, and when the edited config's type is NONE.
            OutlinedButton(
                onClick = { onAction(PrinterSettingsAction.TestPrint) },
                enabled = !state.isTesting && state.printer.type != PrinterType.NONE,
                modifier = Modifier.weight(1f),
            ) { Text("Test Print") }
        }
    }
}

/**
 * Draws one segment for every PrinterType entry in declaration order. itemShape gets the index and
 * the total count so only the outer segments get rounded ends. Labels lowercase the enum name and
 * capitalise its first letter, so BLUETOOTH becomes Bluetooth and USB becomes Usb.
 */
@Composable
fun PrinterTypeComponent(config: PrinterConfig, onChange: (PrinterConfig) -> Unit) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        PrinterType.entries.forEachIndexed { index, type ->
            SegmentedButton(
                selected = config.type == type,
                onClick = { onChange(config.copy(type = type)) },
                shape = SegmentedButtonDefaults.itemShape(index, PrinterType.entries.size),
                label = { Text(type.name.lowercase().replaceFirstChar { it.uppercase() }, fontSize = 11.sp) },
            )
        }
    }
}

/**
 * Shows only the fields that fit the chosen connection type. Each change is sent as EditPrinter
 * carrying a full copied config.
 */
@Composable
fun PrinterConnectionComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    val printer = state.printer

    // Remembered against onAction, so the same lambda instance is reused across recompositions as
    // long as the callback is unchanged.
    val updatePrinter: (PrinterConfig) -> Unit = remember(onAction) {
        { onAction(PrinterSettingsAction.EditPrinter(it)) }
    }
    // Runs printer detection on open and again whenever the connection type changes.
    LaunchedEffect(printer.type) { onAction(PrinterSettingsAction.DetectPrinters) }

    // The early return comes after the LaunchedEffect, so switching to NONE still sends a
    // detection request. For NONE nothing else is drawn.
    if (printer.type == PrinterType.NONE) return

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Detected printers.
        if (printer.type in listOf(PrinterType.BLUETOOTH, PrinterType.USB, PrinterType.NETWORK)) {
            // Only the Bluetooth, USB and network types show the detected-printer list; PDF never
            // does.
            PrinterDetectedListComponent(state, colors, onAction)
        }

        // Manual entry for network printers the detection missed — IP and port side by side.
        if (printer.type == PrinterType.NETWORK) {
            Text("Or enter its IP address", fontSize = 13.sp, color = colors.muted)
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The text is stored exactly as typed, so clearing the field saves an empty string
                // rather than null. The handler is remembered against printer so each copy starts
                // from the current config and keeps the other fields' latest values.
                OutlinedTextField(
                    value = printer.address.orEmpty(),
                    onValueChange = remember(updatePrinter, printer) { { updatePrinter(printer.copy(address = it)) } },
                    label = { Text("IP/hostname") },
                    singleLine = true,
                    modifier = Modifier.weight(2f),
                )
                // Non-digits are stripped before parsing. If nothing numeric is left, or the
                // number overflows Int, the port becomes 9100. For example, "8x080" saves 8080,
                // while an emptied field saves 9100 and shows it again.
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
            // The output folder is stored as typed, with no trimming. An emptied field saves an
            // empty string.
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
            // Only 58 and 80 are offered. If paperWidthMm holds any other value, neither segment
            // shows as selected until one is tapped.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Paper width", fontSize = 14.sp, modifier = Modifier.weight(1f))
                SingleChoiceSegmentedButtonRow {
                    SegmentedButton(
                        selected = printer.paperWidthMm == 58,
                        onClick = remember(updatePrinter, printer) { { updatePrinter(printer.copy(paperWidthMm = 58)) } },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    ) { Text("58mm") }
                    SegmentedButton(
                        selected = printer.paperWidthMm == 80,
                        onClick = remember(updatePrinter, printer) { { updatePrinter(printer.copy(paperWidthMm = 80)) } },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    ) { Text("80mm") }
                }
            }
        }
    }
}

// Three switch rows for showing, printing and emailing receipts; email needs Growth access.
@Composable
fun PrinterReceiptOptionsComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit
) {
    // Each switch sends the whole ReceiptSettings with one flag changed. The copy is taken from
    // this composition's state, so the other flags keep their current values.
    val settings = state.receipt
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ReturnRuleSwitchRow(
            "Show the receipt after payment",
            "Open the receipt options when a sale is paid.",
            settings.promptOnCompletedPayment,
            colors,
            {
                onAction(
                    PrinterSettingsAction.EditReceipt(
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
                    PrinterSettingsAction.EditReceipt(
                        settings.copy(allowPrintReceipt = it)
                    )
                )
            }
        )
        // Without Growth access the switch shows off even when the stored flag is true, and any
        // toggle saves false. With access, the stored flag is shown and the toggled value is
        // saved.
        ReturnRuleSwitchRow(
            "Offer email receipts",
            if (state.hasGrowthAccess) "Send the invoice to the customer's email." else "Part of the Growth plan.",
            settings.allowEmailReceipt && state.hasGrowthAccess,
            colors,
            { enabled ->
                onAction(
                    PrinterSettingsAction.EditReceipt(
                        settings.copy(allowEmailReceipt = enabled && state.hasGrowthAccess)
                    )
                )
            }
        )
    }
}

/**
 * Each field's update lambda is remembered against settings. It is rebuilt whenever settings
 * change, so the copy always starts from the current values.
 */
@Composable
fun PrinterReceiptFieldsComponent(settings: ReceiptSettings, colors: OraSemanticColors, onChange: (ReceiptSettings) -> Unit) {
    // The 9 receipt fields: title, current value and how to build the updated settings.
    val fields = listOf(
        Triple("Business address", settings.showBusinessAddress, remember(settings) { { v: Boolean -> settings.copy(showBusinessAddress = v) } }),
        Triple("Phone number", settings.showPhone, remember(settings) { { v: Boolean -> settings.copy(showPhone = v) } }),
        Triple("Item prices", settings.showItemPrices, remember(settings) { { v: Boolean -> settings.copy(showItemPrices = v) } }),
        Triple("Subtotal", settings.showSubtotal, remember(settings) { { v: Boolean -> settings.copy(showSubtotal = v) } }),
        Triple("Tax", settings.showTax, remember(settings) { { v: Boolean -> settings.copy(showTax = v) } }),
        Triple("Payment details", settings.showPaymentDetails, remember(settings) { { v: Boolean -> settings.copy(showPaymentDetails = v) } }),
        Triple("Served by", settings.showServedBy, remember(settings) { { v: Boolean -> settings.copy(showServedBy = v) } }),
        Triple("Date", settings.showDate, remember(settings) { { v: Boolean -> settings.copy(showDate = v) } }),
        Triple("Footer", settings.showFooter, remember(settings) { { v: Boolean -> settings.copy(showFooter = v) } }),
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // These rows pass an empty description. The outer remember is keyed on onChange and
        // update, so it picks up the new update lambda each time settings change.
        fields.forEach { (title, isChecked, update) ->
            ReturnRuleSwitchRow(
                title = title,
                description = "",
                checked = isChecked,
                colors = colors,
                onCheckedChange = remember(onChange, update) { { v: Boolean -> onChange(update(v)) } }
            )
        }
    }
}

/** Human status for the printer connection. */
fun PrinterStatus.display(): Pair<Color, String> = when (this) {
    // NotSetUp and Unchecked share the grey dot, Ready is green, and Offline is red with its
    // reason after a separator. For example, reason "timeout" reads "Not responding · timeout".
    PrinterStatus.NotSetUp -> Color(0xFF8A919C) to "No printer set up"
    PrinterStatus.Unchecked -> Color(0xFF8A919C) to "Not checked yet. Tap Reconnect to check"
    is PrinterStatus.Ready -> Color(0xFF12B76A) to "Connected"
    is PrinterStatus.Offline -> Color(0xFFD92D20) to "Not responding · $reason"
}

/**
 * A non-blank custom name wins, and a name of only spaces is ignored. Otherwise the type decides:
 * an unnamed NETWORK config reads "Network printer" and an unnamed PDF config reads "Save as PDF".
 */
fun PrinterConfig.displayName(): String =
    name?.takeIf { it.isNotBlank() }
        ?: when (type) {
            PrinterType.NONE -> "No printer"
            PrinterType.PDF -> "Save as PDF"
            else -> "${type.shortLabel()} printer"
        }

/**
 * The when is exhaustive over PrinterType, so adding an enum value stops compilation until a label
 * is added here.
 */
private fun PrinterType.shortLabel(): String = when (this) {
    PrinterType.SYSTEM -> "System"
    PrinterType.BLUETOOTH -> "Bluetooth"
    PrinterType.USB -> "USB"
    PrinterType.NETWORK -> "Network"
    PrinterType.PDF -> "PDF"
    PrinterType.NONE -> "None"
}

// -- Connection editor --------------------------------------------------------

// Blank input clears the address.
internal fun PrinterConfig.withAddress(address: String): PrinterConfig =
    copy(address = address.trim().ifBlank { null })

// Keeps only digits, at most five of them.
internal fun PrinterConfig.withPort(input: String): PrinterConfig =
    copy(port = input.filter { it.isDigit() }.take(5).toIntOrNull())

// Stores the entered connection target; a blank entry clears it.
private fun updateConnectionTarget(onChange: (PrinterConfig) -> Unit, config: PrinterConfig, value: String) {
    onChange(config.copy(address = if (value.isBlank()) null else value))
}

// One segmented button per supported paper width.
@Composable
private fun SingleChoiceSegmentedButtonRowScope.PaperWidthButtons(
    config: PrinterConfig,
    onChange: (PrinterConfig) -> Unit,
) {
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

private fun applyReceiptFieldUpdate(
    onChange: (ReceiptSettings) -> Unit,
    update: (Boolean) -> ReceiptSettings,
    value: Boolean,
) {
    onChange(update(value))
}

/**
 * Wraps a config edit as EditPrinter for the connection-type picker.
 */
private fun onPrinterConfigChanged(onAction: (PrinterSettingsAction) -> Unit, config: PrinterConfig) {
    onAction(PrinterSettingsAction.EditPrinter(config))
}

/**
 * Wraps an edit to the receipt field switches as EditReceipt, so they reach the same action stream
 * as the other receipt switches.
 */
private fun onReceiptSettingsChanged(onAction: (PrinterSettingsAction) -> Unit, settings: ReceiptSettings) {
    onAction(PrinterSettingsAction.EditReceipt(settings))
}
