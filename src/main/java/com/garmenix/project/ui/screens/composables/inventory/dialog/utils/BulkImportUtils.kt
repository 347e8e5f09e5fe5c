/*
 * Turns pasted CSV or tab-separated text into bulk-import rows for products, pharmacy stock and
 * expenses, and stores reusable column mappings as JSON. parseDelimitedBulkInput splits the text
 * into lines and cells, then buildBulkParsedInput decides whether the first row is a header.
 * autoMapBulkHeaders pairs each target column with a source column through the alias tables, and
 * applyBulkMapping reorders every data row into target order and flags rows without a name.
 * normalizeBulkHeader is the shared key for alias lookup, header detection and header signatures,
 * so aliases must be written in its normalized form. duplicateNameKeys checks the finished rows
 * for repeated names.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.utils

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkImportRow
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkMappingPreset
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkParsedInput
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Keys are target column positions in the product form; values are header spellings already
 * normalized by normalizeBulkHeader, so an alias written with spaces, underscores or capitals
 * would never match.
 */
internal val productBulkHeaderAliases = mapOf(
    0 to setOf("name", "product", "productname"),
    1 to setOf("qty", "quantity", "stock", "initialquantity"),
    2 to setOf("unit", "unitofmeasure", "uom"),
    3 to setOf("buyingprice", "buyprice", "cost", "buyingcost"),
    4 to setOf("sellingprice", "sellprice", "price", "saleprice"),
    5 to setOf("reorderlevel", "reorder", "reorderpoint", "minstock", "minimumstock"),
    6 to setOf("description", "desc", "details", "notes")
)

/**
 * Same layout as the product aliases but with nine targets: positions 5 to 8 hold expiry, batch,
 * pack size and reorder level, so reorder level sits at 8 here rather than 5.
 */
internal val pharmacyBulkHeaderAliases = mapOf(
    0 to setOf("name", "product", "productname", "medicine", "drug"),
    1 to setOf("qty", "quantity", "stock", "initialquantity"),
    2 to setOf("unit", "unitofmeasure", "uom"),
    3 to setOf("buyingprice", "buyprice", "cost", "buyingcost"),
    4 to setOf("sellingprice", "sellprice", "price", "saleprice"),
    5 to setOf("expirydate", "expiry", "expirationdate", "expires", "expiresat", "expiresin"),
    6 to setOf("batchnumber", "batch", "batchno", "lotnumber", "lot"),
    7 to setOf("packsize", "pack", "packunits", "unitsperpatch", "unitsperpack"),
    8 to setOf("reorderlevel", "reorder", "reorderpoint", "minstock", "minimumstock")
)

/**
 * "cost" also appears under product buying price; autoMapBulkHeaders only consults whichever
 * single table it is given.
 */
internal val expenseBulkHeaderAliases = mapOf(
    0 to setOf("name", "expense", "expensename"),
    1 to setOf("amount", "cost", "value"),
    2 to setOf("paymentmethod", "payment", "method")
)

/**
 * ignoreUnknownKeys lets stored presets with extra fields still decode, and encodeDefaults writes
 * default-valued fields so the stored JSON carries every field.
 */
internal val bulkMappingsJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Only underscores and spaces are removed, e.g. " Buying_Price " becomes "buyingprice" but
 * "Buying-Price" stays "buying-price" and matches no alias.
 */
internal fun normalizeBulkHeader(value: String): String = value
    .trim()
    .lowercase()
    .replace("_", "")
    .replace(" ", "")

/**
 * Blank input and malformed JSON both yield an empty list instead of an exception, so a corrupt
 * stored value quietly loses all presets.
 */
internal fun decodeBulkMappingPresets(value: String): List<BulkMappingPreset> {
    if (value.isBlank()) return emptyList()
    return runCatching {
        bulkMappingsJson.decodeFromString<List<BulkMappingPreset>>(value)
    }.getOrElse { emptyList() }
}

internal fun encodeBulkMappingPresets(value: List<BulkMappingPreset>): String {
    return bulkMappingsJson.encodeToString<List<BulkMappingPreset>>(value)
}

/**
 * Any kind other than "product" or "expense" gets the "Inventory" base. E.g. ("product", ["", "
 * SKU "]) gives "Product Import - SKU", and all-blank headers give "Product Import".
 */
internal fun defaultBulkProfileName(kind: String, headers: List<String>): String {
    val base = when (kind) {
        "product" -> "Product"
        "expense" -> "Expense"
        else -> "Inventory"
    }
    val firstNamedHeader = headers.firstOrNull { it.isNotBlank() }?.trim()
    return if (firstNamedHeader.isNullOrEmpty()) "$base Import" else "$base Import - $firstNamedHeader"
}

/**
 * After normalization every header here matches the alias at its own position, so a template
 * pasted back auto-maps each column in place; pharmacy has nine columns, every other type seven.
 */
internal fun productImportTemplateCsv(businessType: BusinessType = BusinessType.SalesStore): String {
    return buildString {
        when (businessType) {
            BusinessType.Pharmacy -> {
                appendLine("Name,Quantity,Unit,Buying Price,Selling Price,Expiry Date,Batch Number,Pack Size,Reorder Level")
                appendLine("Paracetamol 500mg,500,tablets,5,15,2026-12-31,PARA-2024-001,24,50")
                appendLine("Amoxicillin 250mg,300,capsules,8,25,2026-10-15,AMOX-2024-002,10,30")
                appendLine("Ibuprofen 400mg,400,tablets,6,18,2027-01-20,IBU-2024-003,24,40")
            }
            BusinessType.RestaurantStore -> {
                appendLine("Name,Quantity,Unit,Buying Price,Selling Price,Reorder Level,Description")
                appendLine("Chicken Burger,50,pcs,80,150,10,Grilled chicken with lettuce and tomato")
                appendLine("French Fries,100,portions,20,50,20,Crispy golden fries with seasoning")
                appendLine("Soda 300ml,120,bottles,25,40,24,Assorted carbonated soft drinks")
            }
            BusinessType.Supermarket -> {
                appendLine("Name,Quantity,Unit,Buying Price,Selling Price,Reorder Level,Description")
                appendLine("Rice 2kg,50,bags,180,250,10,Long grain white rice")
                appendLine("Cooking Oil 1L,80,bottles,150,220,15,Refined sunflower cooking oil")
                appendLine("Sugar 1kg,100,packets,90,130,20,White granulated sugar")
            }
            BusinessType.ManufacturingStore -> {
                appendLine("Name,Quantity,Unit,Buying Price,Selling Price,Reorder Level,Description")
                appendLine("Finished Widget A,200,units,45,85,30,Standard aluminium widget type A")
                appendLine("Finished Widget B,150,units,60,120,20,Heavy duty steel widget type B")
                appendLine("Finished Widget C,300,units,30,65,50,Plastic moulded widget type C")
            }
            else -> {
                appendLine("Name,Quantity,Unit,Buying Price,Selling Price,Reorder Level,Description")
                appendLine("Coke 300ml,24,pcs,30,50,6,Coca-Cola carbonated drink 300ml")
                appendLine("Fanta 300ml,24,pcs,30,50,6,Fanta orange carbonated drink 300ml")
                appendLine("Sprite 300ml,24,pcs,30,50,6,Sprite lemon-lime carbonated drink 300ml")
            }
        }
    }
}

internal fun expenseImportTemplateCsv(): String {
    return buildString {
        appendLine("Name,Amount,Payment Method")
        appendLine("Fuel,3200,CASH")
        appendLine("Electricity,8700,BANK")
        appendLine("Rent,15000,MPESA")
    }
}

/**
 * Returns null for blank input. Cells come from a plain split on the delimiter, so a quoted cell
 * containing a comma is broken into extra cells.
 */
internal fun parseDelimitedBulkInput(rawText: String): BulkParsedInput? {
    val trimmed = rawText.trim()
    if (trimmed.isBlank()) return null

    // Blank lines anywhere are dropped before splitting, so they never become empty data rows.
    val lines = trimmed.lines().map { it.trim() }.filter { it.isNotEmpty() }
    if (lines.isEmpty()) return null

    // Tab-separated if the first line contains a tab, otherwise comma-separated
    val delimiter = if (lines.first().contains("\t")) '\t' else ','
    val rows = lines.map { line -> line.split(delimiter).map { it.trim() } }
    return buildBulkParsedInput(rows)
}

/**
 * Rows whose cells are all blank are removed, and null is returned when none remain.
 */
internal fun buildBulkParsedInput(rows: List<List<String>>): BulkParsedInput? {
    val sanitizedRows = rows
        .map { row -> row.map { it.trim() } }
        .filter { row -> row.any { it.isNotEmpty() } }
    if (sanitizedRows.isEmpty()) return null

    // The first row is treated as a header if any cell looks like a known column name
    val firstRow = sanitizedRows.first()
    val hasHeader = firstRow.any { cell ->
        val normalized = normalizeBulkHeader(cell)
        // The substring checks are broader than alias lookup: "Customer Name" or "Total Amount"
        // marks the row as a header though neither is an alias. A first row such as
        // "Fuel,3200,CASH" matches nothing and is kept as data.
        normalized.contains("name") ||
            normalized.contains("qty") ||
            normalized.contains("amount") ||
            normalized.contains("payment") ||
            productBulkHeaderAliases.values.any { normalized in it } ||
            pharmacyBulkHeaderAliases.values.any { normalized in it } ||
            expenseBulkHeaderAliases.values.any { normalized in it }
    }

    return BulkParsedInput(
        headers = if (hasHeader) firstRow else emptyList(),
        dataRows = sanitizedRows.drop(if (hasHeader) 1 else 0),
        hasHeader = hasHeader
    )
}

/**
 * Joins normalized headers with "|", e.g. ["Buying Price","Qty"] gives "buyingprice|qty", so
 * layouts differing only in case, spaces or underscores share one signature.
 */
internal fun bulkHeaderSignature(headers: List<String>): String {
    return headers.joinToString("|") { normalizeBulkHeader(it) }
}

/**
 * The result has an entry for every target from 0 until expectedColumns, and source indices may
 * point past the end of headers.
 */
internal fun autoMapBulkHeaders(
    headers: List<String>,
    expectedColumns: Int,
    headerAliases: Map<Int, Set<String>>
): Map<Int, Int> {
    val normalizedHeaders = headers.map { normalizeBulkHeader(it) }
    val mapped = mutableMapOf<Int, Int>()

    for (targetIndex in 0 until expectedColumns) {
        val aliases = headerAliases[targetIndex].orEmpty()
        // The first matching header wins, and a source column already claimed is not excluded, so
        // one header can feed more than one target if aliases overlap.
        val sourceIndex = normalizedHeaders.indexOfFirst { aliases.contains(it) }
        if (sourceIndex >= 0) {
            mapped[targetIndex] = sourceIndex
        }
    }

    // Unmatched targets fall back to the same position
    for (targetIndex in 0 until expectedColumns) {
        if (!mapped.containsKey(targetIndex)) {
            // With no headers, or with fewer headers than targets, target 5 reads source column 5,
            // which is empty for rows that have fewer cells.
            mapped[targetIndex] = targetIndex
        }
    }

    // Example with product aliases and headers ["Qty","Name"]: target 0 maps to 1, target 1 maps
    // to 0, and targets 2 to 6 fall back to themselves.
    return mapped
}

internal fun applyBulkMapping(
    parsedInput: BulkParsedInput,
    expectedColumns: Int,
    mapping: Map<Int, Int>
): List<BulkImportRow> {
    // Headers are not read here; only dataRows become import rows, so header detection decides
    // whether the first line is imported.
    return parsedInput.dataRows.map { row ->
        val normalizedCells = buildList(expectedColumns) {
            for (targetIndex in 0 until expectedColumns) {
                val sourceIndex = mapping[targetIndex] ?: targetIndex
                // Missing source cells become empty strings, so every row ends up with exactly
                // expectedColumns cells whatever its own length.
                add(row.getOrNull(sourceIndex).orEmpty())
            }
        }
        when {
            normalizedCells.isNotEmpty() && normalizedCells.first().isNotBlank() &&
                normalizedCells.size < expectedColumns ->
                BulkImportRow(cells = normalizedCells, error = "Expected $expectedColumns columns")
            // The first target cell is treated as the name, e.g. a row whose mapped name cell is
            // "" gets "Name is required".
            normalizedCells.isEmpty() || normalizedCells.first().isBlank() ->
                BulkImportRow(cells = normalizedCells, error = "Name is required")
            else -> BulkImportRow(cells = normalizedCells)
        }
    }
}

/**
 * Names are compared trimmed and case-insensitively, so "Rice" and " rice" both count under the
 * key "rice"; blank names are ignored, and each repeated name appears once in the result.
 */
internal fun duplicateNameKeys(rows: List<BulkImportRow>): Set<String> {
    return rows
        .mapNotNull { row -> row.cells.firstOrNull()?.trim()?.lowercase()?.takeIf { it.isNotBlank() } }
        .groupingBy { it }
        .eachCount()
        .filterValues { it > 1 }
        .keys
}
