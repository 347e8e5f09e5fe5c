/*
 * Builds a bulk expense import form: the user picks a spreadsheet file, and a loader parses it
 * into a BulkParsedInput held in composition state. The headers are matched to three target
 * fields, either by a preset saved for this business and header signature or by alias-based
 * auto-mapping, and the mapping turns data rows into preview rows. Each row is checked for a
 * mapping error, a duplicate name, a numeric amount and a known payment method. Only rows that
 * pass become ExpenseDomain objects, which are handed to both callbacks. After an import, the
 * mapping is stored as a preset when the file had headers, and only the rejected rows stay in the
 * preview.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkMappingPreset
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkParsedInput
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.supportedBulkImportExtensions
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.applyBulkMapping
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.autoMapBulkHeaders
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.bulkHeaderSignature
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.decodeBulkMappingPresets
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.defaultBulkProfileName
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.duplicateNameKeys
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.expenseImportTemplateCsv
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.expenseBulkHeaderAliases
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.launch
import kotlin.uuid.Uuid
import org.koin.compose.koinInject

// ─── Bulk Import (Expense) ───────────────────────────────────────────────────
// Spreadsheet-driven import: required columns = Name / Amount / Payment Method;
// all other expense fields fall back to neutral defaults.

@Composable
internal fun BulkExpenseEntryForm(
    onDirtyChange: (Boolean) -> Unit,
    businessId: String,
    userId: String,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
) {
    val preferenceRepository = koinInject<PreferenceRepository>()
    // Presets are read from a flow of stored JSON, so the matching preset is recomputed whenever
    // the stored value changes, including after this form saves one.
    val bulkMappingsJson by produceState(initialValue = "") {
        preferenceRepository.readInventoryBulkMappings().collect { value = it.orEmpty() }
    }

    val coroutineScope = rememberCoroutineScope()
    // Computed once and shared by the picker filter, the loader and the on-screen list of types,
    // so all three accept the same extensions.
    val supportedExtensions = remember { supportedBulkImportExtensions() }

    // Each state is kept both as a MutableState holder and as a delegated var, so the holder
    // itself can be handed to the loader, which writes results back from a coroutine.
    val selectedFileState = remember { mutableStateOf<PlatformFile?>(null) }
    var selectedFile by selectedFileState
    val parsedInputState = remember { mutableStateOf<BulkParsedInput?>(null) }
    var parsedInput by parsedInputState

    // A parsed preview counts as unsaved work.
    ReportFormDirty(parsedInput != null, onDirtyChange)

    val importSummaryState = remember { mutableStateOf<String?>(null) }
    var importSummary by importSummaryState

    // The signature exists only for files whose first row was read as headers, so headerless files
    // never match or save a preset.
    val signature = remember(parsedInput?.headers) {
        parsedInput?.takeIf { it.hasHeader }?.headers?.let { bulkHeaderSignature(it) }
    }
    val presets = remember(bulkMappingsJson) { decodeBulkMappingPresets(bulkMappingsJson) }
    // A preset matches only when business, kind "expense" and header signature are all equal, so
    // the same column layout can map differently for each business.
    val savedPreset = remember(presets, signature) {
        if (signature == null) null
        else presets.find { it.businessId == businessId && it.kind == "expense" && it.signature == signature }
    }

    // The 3 is the number of target fields (Name, Amount, Payment Method), the same count passed
    // to applyBulkMapping and shown in the editor.
    val defaultMapping = remember(signature, parsedInput?.headers) {
        savedPreset?.mapping ?: autoMapBulkHeaders(parsedInput?.headers ?: emptyList(), 3, expenseBulkHeaderAliases)
    }
    // The mapping resets to the default only when the signature changes. Two headerless files in a
    // row both have a null signature, so a manual mapping carries over from one to the next.
    var columnMapping by remember(signature) { mutableStateOf(defaultMapping) }
    // Keyed on the saved profile name as well, so after a save the field is reinitialised from the
    // stored name.
    var mappingProfileName by remember(signature, savedPreset?.profileName) {
        mutableStateOf(savedPreset?.profileName ?: defaultBulkProfileName("expense", parsedInput?.headers ?: emptyList()))
    }

    val parsedRows = remember(parsedInput, columnMapping) {
        parsedInput?.let { applyBulkMapping(it, 3, columnMapping) } ?: emptyList()
    }
    val duplicateNames = remember(parsedRows) {
        duplicateNameKeys(parsedRows)
    }
    // A row is valid only if all four checks pass. For example, amount "12.50" parses, but "12,50"
    // or "$12" fails toFloatOrNull. The payment cell is trimmed and uppercased, then it must equal
    // a PaymentMethod constant name exactly.
    val validRows = parsedRows.filter { row ->
        val name = row.cells.firstOrNull()?.trim()?.lowercase()
        row.error == null &&
            name !in duplicateNames &&
            row.cells.getOrNull(1)?.toFloatOrNull() != null &&
            runCatching { PaymentMethod.valueOf(row.cells.getOrNull(2).orEmpty().trim().uppercase()) }.isSuccess
    }
    // Membership is by equality against validRows, so every parsed row lands in exactly one of the
    // two lists.
    val invalidRows = parsedRows.filterNot { it in validRows }
    // Copied to a local val because a delegated var cannot be smart-cast, which lets the header
    // checks below use it after the null test.
    val currentParsedInput = parsedInput

    val filePicker = rememberFilePickerLauncher(
        type = PickerType.File(extensions = supportedExtensions),
        mode = PickerMode.Single
    ) { file ->
        if (file != null) {
            // The picker callback is not a coroutine, so loading runs in the composition's scope
            // and reports back through the passed state holders.
            coroutineScope.launch {
                loadBulkExpenseFile(
                    platformFile = file,
                    supportedExtensions = supportedExtensions,
                    selectedFile = selectedFileState,
                    parsedInput = parsedInputState,
                    importSummary = importSummaryState
                )
            }
        }
    }
    // A cancelled save returns null, in which case the previous summary is kept unchanged.
    val saver = rememberFileSaverLauncher { file ->
        importSummary = file?.let { "Template saved: ${it.name}" } ?: importSummary
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = "Import a spreadsheet file with columns for Name, Amount, and Payment Method.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.26f)
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "Supported file types: ${supportedExtensions.joinToString(", ") { ".$it" }}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
                Text(
                    text = "Use the first row as headers. If your columns differ, map them below after selecting the file.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.86f)
                )
                OutlinedButton(
                    onClick = {
                        saver.launch(
                            bytes = expenseImportTemplateCsv().encodeToByteArray(),
                            baseName = "expense-import-template",
                            extension = "csv"
                        )
                    }
                ) {
                    TemplateButtonLabel()
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = { filePicker.launch() },
                modifier = Modifier.weight(1f)
            ) {
                Text(if (selectedFile == null) "Choose Import File" else "Replace File")
            }
            // Clearing the parse also nulls the signature, which drops the matched preset and
            // resets the mapping state keyed on it.
            OutlinedButton(
                onClick = {
                    selectedFile = null
                    parsedInput = null
                    importSummary = null
                },
                modifier = Modifier.weight(1f),
                enabled = selectedFile != null || parsedInput != null
            ) {
                ClearButtonLabel()
            }
        }

        selectedFile?.let { file ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            ) {
                Text(
                    text = "Selected file: ${file.name}",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // The profile name field and the mapping editor appear only for files with a non-empty
        // header row, because a preset can be saved only in that case.
        if (currentParsedInput != null && currentParsedInput.hasHeader && currentParsedInput.headers.isNotEmpty()) {
            if (savedPreset != null) {
                Surface(
                    color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.4f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(
                        text = "Saved mapping \"${savedPreset.profileName.ifBlank { "Expense Import" }}\" applied for this business.",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer
                    )
                }
            }
            OutlinedTextField(
                mappingProfileName,
                { newValue ->
                    mappingProfileName = newValue.toTitleCase()
                },
                modifier = Modifier.fillMaxWidth(),
                label = { MappingProfileNameLabel() },
                placeholder = { MappingProfileNamePlaceholder() },
                singleLine = true
            )
            BulkMappingEditor(
                title = "Map your columns",
                targetFields = listOf("Name", "Amount", "Payment Method"),
                headers = currentParsedInput.headers,
                mapping = columnMapping,
                onMappingChange = { columnMapping = it }
            )
        }

        if (parsedRows.isNotEmpty()) {
            Text(
                text = "${validRows.size} valid rows, ${parsedRows.size - validRows.size} invalid rows",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The checks run in the same order as the validRows filter, so the first failing
            // reason is shown. The two must be kept in step, or the preview labels would disagree
            // with what gets imported.
            BulkPreviewTable(
                columns = listOf("Name", "Amount", "Payment"),
                rows = parsedRows,
                rowError = { row ->
                    val name = row.cells.firstOrNull()?.trim()?.lowercase()
                    when {
                        row.error != null -> row.error
                        name in duplicateNames -> "Duplicate name"
                        row.cells.getOrNull(1)?.toFloatOrNull() == null -> "Bad amount"
                        runCatching { PaymentMethod.valueOf(row.cells.getOrNull(2).orEmpty().trim().uppercase()) }.isFailure -> "Bad payment"
                        else -> null
                    }
                }
            )
        }

        importSummary?.let {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.4f)
            ) {
                Text(
                    text = it,
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Button(
            onClick = {
                var imported = 0
                validRows.forEach { row ->
                    val timestamp = OraClock.now()
                    // The amount column is stored as amount. The category is the deepest entry of
                    // the hierarchy, or null when the hierarchy is empty.
                    val expense = ExpenseDomain(
                        businessId = businessId,
                        name = row.cells[0],
                        id = Uuid.random().toString(),
                        description = "",
                        categoryId = categoryHierarchy.lastOrNull()?.id,
                        amount = row.cells[1].toFloat(),
                        paymentMethod = PaymentMethod.valueOf(row.cells[2].trim().uppercase()),
                        createdAt = timestamp,
                        createdBy = userId,
                        lastUpdated = timestamp,
                        image = null,
                    )
                    // Each valid row triggers both callbacks once, the first with no image bytes.
                    onClickAddExpense(expense, null)
                    onInventoryAdded(expense, false)
                    imported += 1
                }
                if (parsedInput?.hasHeader == true && signature != null) {
                    val updatedPresets = presets
                        .filterNot { it.businessId == businessId && it.kind == "expense" && it.signature == signature }
                        .plus(
                            BulkMappingPreset(
                                businessId = businessId,
                                kind = "expense",
                                signature = signature,
                                mapping = columnMapping,
                                profileName = mappingProfileName.trim().ifBlank { defaultBulkProfileName("expense", parsedInput?.headers ?: emptyList()) }
                            )
                        )
                    // The preference write runs in a coroutine, so the click handler returns
                    // without waiting for it.
                    coroutineScope.launch {
                        saveBulkExpensePresets(preferenceRepository, updatedPresets)
                    }
                }
                parsedInput = parsedInput?.let { input ->
                    input.copy(dataRows = input.dataRows.filterIndexed { index, _ -> parsedRows.getOrNull(index) in invalidRows })
                }
                importSummary = "Imported $imported expense(s). ${parsedRows.size - validRows.size} row(s) were skipped, including ${duplicateNames.size} duplicate name(s)."
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = validRows.isNotEmpty()
        ) {
            // The label and the enabled flag both use the current validRows count, so the button
            // is disabled when no row passes.
            Text("Import ${validRows.size} Expenses")
        }
    }
}
