/*
 * Reads and parses a picked bulk import file, then publishes the result into three Compose states.
 * The file is recorded as selected even on failure, and the summary holds error text only when no
 * input could be loaded.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.runtime.MutableState

import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkParsedInput
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.parseBulkImportFile

import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun loadBulkExpenseFile(
    platformFile: PlatformFile,
    supportedExtensions: List<String>,
    selectedFile: MutableState<PlatformFile?>,
    parsedInput: MutableState<BulkParsedInput?>,
    importSummary: MutableState<String?>,
) {
    // A failed read is reported through the import summary instead of being thrown.
    val bytes = runCatching { platformFile.readBytes() }.getOrNull()
    // Parse exceptions also become null here, so a single null stands for both read and parse
    // failures.
    val loadedInput = bytes?.let { runCatching { parseBulkImportFile(platformFile.name, it) }.getOrNull() }
    selectedFile.value = platformFile
    parsedInput.value = loadedInput
    // With extensions csv and xlsx, the message lists them as ".csv, .xlsx".
    importSummary.value = if (loadedInput == null) {
        "Could not read ${platformFile.name}. Supported formats are ${
            supportedExtensions.joinToString(", ") { ".$it" }
        }."
    } else {
        null
    }
}
