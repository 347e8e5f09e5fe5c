/*
 * Turns a picked spreadsheet file into new products: the file is parsed into headers and data
 * rows, its columns are mapped onto the fixed product fields, each mapped row is validated, and
 * the rows that pass are imported. Column mappings are saved per business and per header signature
 * in the preference repository, so a file with the same headers picks up the earlier mapping
 * automatically. Each Compose value below is derived from the one before it: parsed input, then
 * header signature, then saved preset, then mapping, then mapped rows, then valid rows. After an
 * import, only the skipped rows remain loaded, so the user can correct them and import again
 * without duplicating products that were already added.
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
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkMappingPreset
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkParsedInput
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.supportedBulkImportExtensions
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.autoMapBulkHeaders
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.applyBulkMapping
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.bulkHeaderSignature
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.decodeBulkMappingPresets
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.defaultBulkProfileName
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.duplicateNameKeys
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.pharmacyBulkHeaderAliases
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.productBulkHeaderAliases
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.productImportTemplateCsv

import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import io.github.vinceglb.filekit.core.PlatformFile

import kotlinx.coroutines.launch

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import org.koin.compose.koinInject

/**
 * Renders the whole bulk import flow and creates the products itself, passing each one to
 * onAddProductItem and then to onInventoryAdded. businessType selects between a 9-column pharmacy
 * layout and a 7-column general layout, and that choice drives the mapping, the validation and
 * which cells feed which product fields.
 */
@OptIn(ExperimentalUuidApi::class)
@Composable
internal fun BulkProductEntryForm(
    onDirtyChange: (Boolean) -> Unit,
    businessId: String,
    businessType: BusinessType,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    authState: AuthenticationUiState,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
) {
    val preferenceRepository = koinInject<PreferenceRepository>()
    // The stored presets JSON arrives from a flow, and a null value becomes an empty string; until
    // the first emission the value is the initial empty string, so the presets list starts out
    // decoded from that.
    val bulkMappingPresetsJson by produceState(initialValue = "") {
        preferenceRepository.readInventoryBulkMappings().collect { value = it.orEmpty() }
    }
    val scope = rememberCoroutineScope()
    val supportedExtensions = remember { supportedBulkImportExtensions() }
    // The MutableState holders are kept alongside the delegated vars so that the holders
    // themselves, not their current values, can be passed to loadBulkProductFile from the picker
    // callback.
    val selectedFileState = remember { mutableStateOf<PlatformFile?>(null) }
    var selectedFile by selectedFileState
    val parsedInputState = remember { mutableStateOf<BulkParsedInput?>(null) }
    var parsedInput by parsedInputState

    // The form counts as dirty as soon as any parsed input is loaded, and it becomes clean again
    // after Clear sets parsedInput back to null.
    ReportFormDirty(parsedInput != null, onDirtyChange)

    val importSummaryState = remember { mutableStateOf<String?>(null) }
    var importSummary by importSummaryState
    // If the user cancels the save, savedFile is null and the existing summary text stays as it
    // was.
    val templateSaverLauncher =
        rememberFileSaverLauncher { savedFile ->
            importSummary = savedFile?.let { "Template saved: ${it.name}" } ?: importSummary
        }
    val bulkMappingPresets = remember(bulkMappingPresetsJson) {
        decodeBulkMappingPresets(bulkMappingPresetsJson)
    }
    // The signature exists only when the parsed input has a header row; headerless files get null
    // here, so no preset is looked up and none is saved for them on import.
    val headerSignature =
        remember(parsedInput?.headers) {
            parsedInput
                ?.takeIf { it.hasHeader }
                ?.headers
                ?.let(::bulkHeaderSignature)
        }
    // A preset matches only when its businessId, its "product" kind and its header signature all
    // match; if several match, the first one in the list wins.
    val savedPreset =
        remember(headerSignature, bulkMappingPresets) {
            headerSignature?.let { signature ->
                bulkMappingPresets.firstOrNull {
                    it.businessId == businessId && it.kind == "product" && it.signature == signature
                }
            }
        }
    // A saved preset's mapping takes priority; otherwise the headers are auto-mapped against
    // aliases sized for 9 pharmacy fields or 7 general fields.
    val defaultMapping =
        remember(headerSignature, parsedInput?.headers, businessType) {
            savedPreset?.mapping ?: autoMapBulkHeaders(
                headers = parsedInput?.headers.orEmpty(),
                expectedColumns = if (businessType == BusinessType.Pharmacy) 9 else 7,
                headerAliases =
                    if (businessType == BusinessType.Pharmacy) pharmacyBulkHeaderAliases else productBulkHeaderAliases
            )
        }
    // The mapping resets to defaultMapping whenever the header signature changes, so picking a
    // file with different headers discards manual edits made for the previous file.
    var columnMapping by remember(headerSignature) { mutableStateOf(defaultMapping) }
    // The default name comes from the saved preset, or else is built from the headers; it resets
    // whenever the signature or the saved preset's name changes.
    var mappingProfileName by
    remember(headerSignature, savedPreset?.profileName) {
        mutableStateOf<String>(
            savedPreset?.profileName
                ?: defaultBulkProfileName("product", parsedInput?.headers.orEmpty())
        )
    }

    // The expected column count passed here must match the one used in defaultMapping, because
    // rows are validated and imported by fixed cell positions.
    val rows = remember(parsedInput, columnMapping, businessType) {
        parsedInput
            ?.let { applyBulkMapping(it, if (businessType == BusinessType.Pharmacy) 9 else 7, columnMapping) }
            .orEmpty()
    }

    // Duplicate keys are compared against each row's name cell after trimming and lowercasing, as
    // in the filter below.
    val duplicateNames = remember(rows) { duplicateNameKeys(rows) }
    // A row is importable only when it has no mapping error, its name is not a duplicate, cell 1
    // parses as a Quantity, and cells 3 and 4 parse as Doubles. For example,
    // ["Soap","10","pcs","2.5","4"] passes, but a buying price of "abc" fails. Because cell 4 must
    // exist, any valid row has at least five cells.
    val validRows =
        rows.filter { row ->
            row.error == null &&
                row.cells.firstOrNull()?.trim()?.lowercase().let { it !in duplicateNames } &&
                row.cells.getOrNull(1)?.let { Quantity.parse(it) } != null &&
                row.cells.getOrNull(3)?.toDoubleOrNull() != null &&
                row.cells.getOrNull(4)?.toDoubleOrNull() != null
        }
    // Membership is tested by equality against validRows; these skipped rows are the ones kept in
    // the input after an import.
    val skippedRows = rows.filterNot { it in validRows }

    // The picker accepts a single file limited to the supported extensions. A cancelled pick gives
    // null and leaves the current state unchanged, and a picked file is loaded in a coroutine so
    // the callback itself does not block.
    val filePickerLauncher =
        rememberFilePickerLauncher(
            type =
                PickerType.File(
                    extensions = supportedExtensions
                ),
            mode = PickerMode.Single
        ) { platformFile ->
            platformFile?.let {
                scope.launch {
                    loadBulkProductFile(
                        platformFile = it,
                        supportedExtensions = supportedExtensions,
                        selectedFile = selectedFileState,
                        parsedInput = parsedInputState,
                        importSummary = importSummaryState
                    )
                }
            }
        }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // This description lists the same field order that mappingFields and the import code use
        // for each business type.
        Text(
            text =
                if (businessType == BusinessType.Pharmacy) {
                    "Import a spreadsheet with columns: Name, Quantity, Unit, Buying Price, Selling Price, Expiry Date, Batch Number, Pack Size, and Reorder Level."
                } else {
                    "Import a spreadsheet with columns: Name, Quantity, Unit, Buying Price, Selling Price, Reorder Level, and Description."
                },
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
                    text =
                        "Supported file types: ${
                            supportedExtensions.joinToString(", ") { ".$it" }
                        }",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
                Text(
                    text =
                        "Use the first row as headers. If your columns differ, map them below after selecting the file.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.86f)
                )
                // The template bytes are the CSV text returned for this business type, offered
                // under the fixed name product-import-template.csv.
                OutlinedButton(
                    onClick = {
                        templateSaverLauncher.launch(
                            bytes = productImportTemplateCsv(businessType).encodeToByteArray(),
                            baseName = "product-import-template",
                            extension = "csv"
                        )
                    }
                ) {
                    Text("Download Template")
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Button(
                onClick = {
                    filePickerLauncher.launch()
                },
                modifier = Modifier.weight(1f)
            ) {
                Text(if (selectedFile == null) "Choose Import File" else "Replace File")
            }
            // Clear resets the file, the parsed input and the summary together; the rows derived
            // from parsedInput then become empty and the import button is disabled.
            OutlinedButton(
                onClick = {
                    selectedFile = null
                    parsedInput = null
                    importSummary = null
                },
                modifier = Modifier.weight(1f),
                enabled = selectedFile != null || parsedInput != null
            ) {
                Text("Clear")
            }
        }

        selectedFile?.let {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            ) {
                Text(
                    text = "Selected file: ${it.name}",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Mapping controls appear only for files with a non-empty header row, because the editor
        // needs header names to offer as choices.
        parsedInput?.let { input ->
            if (input.hasHeader && !input.headers.isNullOrEmpty()) {
                if (savedPreset != null) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.4f)
                    ) {
                        // A saved preset with a blank name is shown here as "Product Import".
                        Text(
                            text =
                                "Saved mapping \"${
                                    savedPreset.profileName.ifBlank { "Product Import" }
                                }\" applied for this business.",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Every edit is title-cased before it is stored, so what the user types is
                // normalised as they type.
                OutlinedTextField(
                    value = mappingProfileName,
                    onValueChange = { mappingProfileName = it.toTitleCase() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Friendly Name (Optional)") },
                    placeholder = { Text("e.g. Legacy Supplier Format") },
                    singleLine = true
                )
                // Both this list and the preview columns must stay in the same order as the cell
                // positions read during import.
                val mappingFields =
                    if (businessType == BusinessType.Pharmacy) {
                        listOf(
                            "Name",
                            "Quantity",
                            "Unit",
                            "Buying Price",
                            "Selling Price",
                            "Expiry Date",
                            "Batch Number",
                            "Pack Size",
                            "Reorder Level"
                        )
                    } else {
                        listOf(
                            "Name",
                            "Quantity",
                            "Unit",
                            "Buying Price",
                            "Selling Price",
                            "Reorder Level",
                            "Description"
                        )
                    }
                // Changing the mapping replaces columnMapping, which recomputes rows, duplicates
                // and validity on the next composition.
                BulkMappingEditor(
                    title = "Map your columns",
                    targetFields = mappingFields,
                    headers = input.headers,
                    mapping = columnMapping,
                    onMappingChange = { columnMapping = it }
                )
            }
        }

        if (rows.isNotEmpty()) {
            // The invalid count is rows.size - validRows.size, so it includes rows that fail the
            // checks and not only rows with a mapping error.
            Text(
                text = "${validRows.size} valid rows, ${rows.size - validRows.size} invalid rows",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            val previewColumns =
                if (businessType == BusinessType.Pharmacy) {
                    listOf("Name", "Qty", "Unit", "Buy", "Sell", "Expiry", "Batch", "Pack", "Reorder")
                } else {
                    listOf("Name", "Qty", "Unit", "Buy", "Sell", "Reorder", "Description")
                }
            // The rowError checks repeat the validRows checks in the same order, so each invalid
            // row shows the first reason it fails. A row is marked with an error here exactly when
            // validRows leaves it out, and any change to one set of checks must be copied to the
            // other.
            BulkPreviewTable(
                columns = previewColumns,
                rows = rows,
                rowError = { row ->
                    when {
                        row.error != null -> row.error
                        row.cells.firstOrNull()?.trim()?.lowercase() in duplicateNames -> "Duplicate name"
                        row.cells.getOrNull(1)?.let { Quantity.parse(it) } == null -> "Bad qty"
                        row.cells.getOrNull(3)?.toDoubleOrNull() == null -> "Bad buy"
                        row.cells.getOrNull(4)?.toDoubleOrNull() == null -> "Bad sell"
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

        // Every valid row becomes one product with a fresh random UUID and its own timestamp.
        // Indexing cells[0] to cells[4] cannot throw here, because validation already required
        // cell 4.
        Button(
            onClick = {
                var importedCount = 0
                validRows.forEach { row ->
                    val now = OraClock.now()
                    val isPharmacy = businessType == BusinessType.Pharmacy
                    val data =
                        ProductDomain(
                            businessId = businessId,
                            id = Uuid.random().toString(),
                            name = row.cells[0],
                            categoryId = categoryHierarchy.lastOrNull()?.id,
                            createdAt = now,
                            lastUpdated = now,
                            currentStock = Quantity.parse(row.cells[1]) ?: 0.0,
                            unit = row.cells[2].ifBlank { null },
                            buyingPrice = row.cells[3].toDouble(),
                            sellingPrice = row.cells[4].toDouble(),
                            costingMethod = CostingMethod.FIFO,
                            reorderLevel =
                                if (isPharmacy) {
                                    // For pharmacy rows, reorder level is at cell 8; a missing
                                    // cell gives an empty string.
                                    row.cells.getOrNull(8)?.ifBlank { "" }.orEmpty()
                                } else {
                                    // For general rows, reorder level is at cell 5 and description
                                    // is at cell 6.
                                    row.cells.getOrNull(5)?.ifBlank { "" }.orEmpty()
                                },
                            description =
                                if (isPharmacy) {
                                    ""
                                } else {
                                    row.cells.getOrNull(6)?.ifBlank { "" }.orEmpty()
                                },
                            packSize =
                                if (isPharmacy) {
                                    // A pack size that is not a whole number becomes null instead
                                    // of failing the row.
                                    row.cells.getOrNull(7)?.toIntOrNull()
                                } else {
                                    null
                                },
                            expiryDate =
                                if (isPharmacy) {
                                    // Expiry date (cell 5) and batch number (cell 6) are stored
                                    // only for pharmacy rows, and blank values are stored as null.
                                    row.cells.getOrNull(5)?.takeIf { it.isNotBlank() }
                                } else {
                                    null
                                },
                            initialLotNumber =
                                if (isPharmacy) {
                                    row.cells.getOrNull(6)?.takeIf { it.isNotBlank() }
                                } else {
                                    null
                                },
                            updates =
                                listOfNotNull(
                                    authState.currentUserId?.let { userId ->
                                        ProductUpdateDomain(
                                            userId = userId,
                                            quantityChange = Quantity.parse(row.cells[1]) ?: 0.0,
                                            totalQuantity = Quantity.parse(row.cells[1]) ?: 0.0,
                                            createdAt = now,
                                        )
                                    }
                                )
                        )
                    // No bytes are passed as the third argument for imported products.
                    onAddProductItem(data, businessId, null)
                    onInventoryAdded(data, false)
                    importedCount += 1
                }
                if (parsedInput?.hasHeader == true && headerSignature != null) {
                    val nextPresets =
                        bulkMappingPresets
                            .filterNot {
                                it.businessId == businessId &&
                                    it.kind == "product" &&
                                    it.signature == headerSignature
                            }
                            .plus(
                                BulkMappingPreset(
                                    businessId = businessId,
                                    kind = "product",
                                    signature = headerSignature,
                                    mapping = columnMapping,
                                    profileName =
                                        mappingProfileName.trim()
                                            .ifBlank {
                                                defaultBulkProfileName(
                                                    "product",
                                                    parsedInput?.headers.orEmpty()
                                                )
                                            }
                                )
                            )
                    // The save runs in the composition's coroutine scope, so the import does not
                    // wait for it to finish.
                    scope.launch {
                        saveBulkProductPresets(preferenceRepository, nextPresets)
                    }
                }
                parsedInput = parsedInput?.let { input ->
                    input.copy(
                        dataRows = input.dataRows.zip(rows)
                            .filter { (_, row) -> row in skippedRows }
                            .map { (raw, _) -> raw }
                    )
                }
                importSummary =
                    "Imported $importedCount item(s). ${rows.size - validRows.size} row(s) were skipped, including ${duplicateNames.size} duplicate name(s)."
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = validRows.isNotEmpty()
        ) {
            Text("Import ${validRows.size} Items")
        }
    }
}
