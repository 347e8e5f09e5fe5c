package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun PrinterSettingsSection(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (PrinterSettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        PrinterStatusComponent(state, colors, onAction)
        PrinterTypeComponent(
            config = state.printer,
            onChange = { onAction(PrinterSettingsAction.EditPrinter(it)) },
        )
        PrinterConnectionComponent(state, colors, onAction)
        ReceiptSettingsComponent(
            settings = state.receipt,
            isDesktop = isDesktop,
            onChange = { onAction(PrinterSettingsAction.EditReceipt(it)) },
        )
    }
}

/** Human status for the printer connection. */
fun PrinterStatus.display(): Pair<Color, String> = when (this) {
    PrinterStatus.NotSetUp -> Color(0xFF8A919C) to "No printer set up"
    // Unchecked uses the same grey as NotSetUp, so only the text tells the two apart.
    PrinterStatus.Unchecked -> Color(0xFF8A919C) to "Not checked yet. Tap Reconnect to check"
    is PrinterStatus.Ready -> Color(0xFF12B76A) to "Connected"
    is PrinterStatus.Offline -> Color(0xFFD92D20) to "Not responding · $reason"
}

/**
 * A null or blank name falls back to a label from the type. For example, a USB config named "  "
 * shows "USB printer".
 */
fun PrinterConfig.displayName(): String =
    name?.takeIf { it.isNotBlank() }
        ?: when (type) {
            PrinterType.NONE -> "No printer"
            PrinterType.PDF -> "Save as PDF"
            else -> "${type.shortLabel()} printer"
        }

/**
 * This is an exhaustive when, so adding a PrinterType will not compile until it gets a label here.
 */
private fun PrinterType.shortLabel(): String = when (this) {
    PrinterType.SYSTEM -> "System"
    PrinterType.BLUETOOTH -> "Bluetooth"
    PrinterType.USB -> "USB"
    PrinterType.NETWORK -> "Network"
    PrinterType.PDF -> "PDF"
    PrinterType.NONE -> "None"
}

// -- Printing editor ----------------------------------------------------------

private val printerTypes = listOf(PrinterType.NETWORK, PrinterType.BLUETOOTH, PrinterType.USB, PrinterType.PDF)

@Composable
fun PrinterTypeComponent(
    config: PrinterConfig,
    onChange: (PrinterConfig) -> Unit,
) {
    // The segment index and the list size set each button's shape, so only the two outer buttons
    // get the rounded ends.
    SingleChoiceSegmentedButtonRow {
        // Only these four types get a segment, so a config whose type is SYSTEM or NONE shows no
        // segment selected. Picking one changes only the type through copy, and the address, port
        // and name stay as they were.
        printerTypes.forEachIndexed { index, type ->
            SegmentedButton(
                selected = config.type == type,
                onClick = { onChange(config.copy(type = type)) },
                shape = SegmentedButtonDefaults.itemShape(index, printerTypes.size),
                label = { Text(type.shortLabel(), fontSize = 12.sp, maxLines = 1) },
            )
        }
    }
}

// -- Connection editor --------------------------------------------------------

// Blank input clears the address.
internal fun PrinterConfig.withAddress(address: String): PrinterConfig =
    copy(address = address.trim().ifBlank { null })

// Keeps only digits, at most five of them.
internal fun PrinterConfig.withPort(input: String): PrinterConfig =
    copy(port = input.filter { it.isDigit() }.take(5).toIntOrNull())
