package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkImportRow

@Composable
internal fun TemplateButtonLabel() {
    Text("Download Template")
}

@Composable
internal fun ClearButtonLabel() {
    Text("Clear")
}

@Composable
internal fun MappingProfileNameLabel() {
    Text("Friendly Name (Optional)")
}

@Composable
internal fun MappingProfileNamePlaceholder() {
    Text("e.g. Legacy Supplier Format")
}

/**
 * One row per target field with the file column it reads from. [mapping] maps a target index to a
 * header index; a target without an entry reads the column at its own position.
 */
@Composable
internal fun BulkMappingEditor(
    title: String,
    targetFields: List<String>,
    headers: List<String>,
    mapping: Map<Int, Int>,
    onMappingChange: (Map<Int, Int>) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        targetFields.forEachIndexed { targetIndex, field ->
            var expanded by remember { mutableStateOf(false) }
            val sourceIndex = mapping[targetIndex] ?: targetIndex
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(field, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                Box(modifier = Modifier.weight(1f)) {
                    OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(headers.getOrNull(sourceIndex) ?: "Not in file", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        headers.forEachIndexed { headerIndex, header ->
                            DropdownMenuItem(
                                text = { Text(header.ifBlank { "Column ${headerIndex + 1}" }) },
                                onClick = {
                                    expanded = false
                                    onMappingChange(mapping + (targetIndex to headerIndex))
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Parsed rows under [columns], each with the first problem [rowError] finds, or "OK". */
@Composable
internal fun BulkPreviewTable(
    columns: List<String>,
    rows: List<BulkImportRow>,
    rowError: (BulkImportRow) -> String?,
) {
    Column(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        Row {
            (columns + "Status").forEach { column ->
                Text(column, modifier = Modifier.width(110.dp).padding(6.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            }
        }
        HorizontalDivider()
        rows.forEach { row ->
            val error = rowError(row)
            Row {
                columns.indices.forEach { index ->
                    Text(row.cells.getOrNull(index).orEmpty(), modifier = Modifier.width(110.dp).padding(6.dp), maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    error ?: "OK",
                    modifier = Modifier.width(110.dp).padding(6.dp),
                    color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
