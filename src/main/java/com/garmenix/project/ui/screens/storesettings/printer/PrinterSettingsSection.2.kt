package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun PrinterStatusComponent(
    state: PrinterSettingsUiState,
    colors: OraSemanticColors,
    onAction: (PrinterSettingsAction) -> Unit,
) {
    val (dotColor, label) = display(state.status)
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
            // Weight 1f lets the name and status text take the space left after the dot and
            // spinner.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = displayName(state.savedPrinter),
                    color = colors.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(text = label, color = colors.muted, fontSize = 12.sp)
            }
            // One spinner covers both checking and testing, so it cannot tell the user which
            // operation is running.
            if (state.isChecking || state.isTesting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reconnect is gated on the saved printer, while Test Print below is gated on
            // state.printer, so the two can differ in whether they are enabled.
            OutlinedButton(
                onClick = { onAction(PrinterSettingsAction.Reconnect) },
                enabled = !state.isChecking && state.savedPrinter.type != PrinterType.NONE,
                modifier = Modifier.weight(1f),
            ) { Text("Reconnect") }
            // Each button is disabled only during its own operation. The spinner above shows
            // during either one.
            OutlinedButton(
                onClick = { onAction(PrinterSettingsAction.TestPrint) },
                enabled = !state.isTesting && state.printer.type != PrinterType.NONE,
                modifier = Modifier.weight(1f),
            ) { Text("Test Print") }
        }
    }
}

@Composable
fun PrinterTypeComponent(config: PrinterConfig, onChange: (PrinterConfig) -> Unit) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // Passing index and total count lets itemShape round only the outer corners of the first
        // and last segments.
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
