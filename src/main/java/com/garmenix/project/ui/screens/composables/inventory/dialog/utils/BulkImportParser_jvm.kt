/*
 * Turns an uploaded file's bytes into BulkParsedInput, choosing a parser from the file-name
 * extension. Delimited text is decoded as a string and passed on as text. For .xls, Apache POI's
 * HSSF workbook reads the first sheet. For .xlsx, the zip archive is unpacked in memory, and its
 * shared-strings and first worksheet XML are scanned with regular expressions rather than an XML
 * parser. Both spreadsheet paths reduce the sheet to rows of string cells before handing them to
 * buildBulkParsedInput.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.utils

import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkParsedInput
import java.io.ByteArrayInputStream
import java.util.LinkedHashMap
import java.util.zip.ZipInputStream
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.DataFormatter

/**
 * The extension match ignores case, so "Stock.XLSX" gives "xlsx". A name without a dot yields "",
 * which returns null like any other unrecognised extension.
 */
internal fun parseBulkImportFile(fileName: String, bytes: ByteArray): BulkParsedInput? {
    return when (fileName.substringAfterLast('.', "").lowercase()) {
        "csv", "txt" -> parseDelimitedBulkInput(bytes.decodeToString())
        "xls" -> parseXlsBulkInput(bytes)
        "xlsx" -> parseXlsxBulkInput(bytes)
        else -> null
    }
}

internal fun supportedBulkImportExtensions(): List<String> {
    return listOf("csv", "xlsx", "xls")
}

/**
 * Only the first sheet is read. DataFormatter gives each cell's displayed text, and a cell that
 * getCell returns as null becomes "".
 */
private fun parseXlsBulkInput(bytes: ByteArray): BulkParsedInput? {
    HSSFWorkbook(ByteArrayInputStream(bytes)).use { workbook ->
        val sheet = workbook.getSheetAt(0) ?: return null
        val formatter = DataFormatter()
        val rows =
            sheet.mapNotNull { row ->
                val lastCellIndex = row.lastCellNum.toInt().coerceAtLeast(0)
                // lastCellNum is -1 for a row without cells. Coercing it to 0 drops such rows
                // instead of emitting empty lists.
                if (lastCellIndex <= 0) return@mapNotNull null
                (0 until lastCellIndex)
                    .map { index -> formatter.formatCellValue(row.getCell(index)).trim() }
            }
        return buildBulkParsedInput(rows)
    }
}

private fun parseXlsxBulkInput(bytes: ByteArray): BulkParsedInput? {
    // Insertion order is kept, and an entry name that appears twice keeps only its later content.
    val zipEntries = LinkedHashMap<String, String>()
    ZipInputStream(ByteArrayInputStream(bytes)).use { zipInputStream ->
        var entry = zipInputStream.nextEntry
        while (entry != null) {
            if (!entry.isDirectory) {
                zipEntries[entry.name] = zipInputStream.readBytes().decodeToString()
            }
            entry = zipInputStream.nextEntry
        }
    }

    // If there is no shared-strings part, this list is empty, so every "s" cell resolves to "".
    val sharedStrings = parseSharedStrings(zipEntries["xl/sharedStrings.xml"].orEmpty())
    // The worksheet is chosen by plain string sort, so sheet1.xml precedes sheet2.xml, but
    // sheet10.xml also sorts before sheet2.xml. An archive with no worksheet returns null.
    val firstSheetEntry =
        zipEntries.keys
            .filter { name -> name.startsWith("xl/worksheets/sheet") && name.endsWith(".xml") }
            .sorted()
            .firstOrNull() ?: return null
    val rows = parseSheetRows(zipEntries[firstSheetEntry].orEmpty(), sharedStrings)
    return buildBulkParsedInput(rows)
}

/**
 * Each <si> item becomes one string that joins all of its <t> runs, so split rich-text pieces come
 * back whole. The list position equals the index that "s" cells refer to.
 */
private fun parseSharedStrings(xml: String): List<String> {
    if (xml.isBlank()) return emptyList()
    val stringRegex = Regex("<si\\b[^>]*>(.*?)</si>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    val textRegex = Regex("<t\\b[^>]*>(.*?)</t>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    return stringRegex.findAll(xml).map { stringMatch ->
        textRegex.findAll(stringMatch.groupValues[1]).joinToString(separator = "") { textMatch ->
            xmlUnescape(textMatch.groupValues[1])
        }
    }.toList()
}

private fun parseSheetRows(
    xml: String,
    sharedStrings: List<String>,
): List<List<String>> {
    if (xml.isBlank()) return emptyList()

    val rowRegex = Regex("<row\\b[^>]*>(.*?)</row>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    // Handles both self-closing <c .../> cells, where group 2 is empty, and cells with content.
    val cellRegex = Regex("<c\\b([^>]*?)(?:/>|>(.*?)</c>)", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    val refRegex = Regex("\\br=\"([A-Z]+)\\d+\"")
    val typeRegex = Regex("\\bt=\"([^\"]+)\"")
    val valueRegex = Regex("<v>(.*?)</v>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    val inlineStringRegex = Regex("<is>.*?<t\\b[^>]*>(.*?)</t>.*?</is>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))

    return rowRegex.findAll(xml).map { rowMatch ->
        val cellValuesByIndex = mutableMapOf<Int, String>()
        cellRegex.findAll(rowMatch.groupValues[1]).forEach { cellMatch ->
            val attributes = cellMatch.groupValues[1]
            val content = cellMatch.groupValues[2]
            // The column comes from the letters of the r reference, so r="C5" gives 2. Without r,
            // the cell takes the slot equal to the number of distinct columns filled so far.
            val columnIndex =
                refRegex.find(attributes)?.groupValues?.get(1)?.let(::columnNameToIndex)
                    ?: cellValuesByIndex.size
            val cellType = typeRegex.find(attributes)?.groupValues?.get(1).orEmpty()
            val rawValue = valueRegex.find(content)?.groupValues?.get(1).orEmpty()
            val resolvedValue =
                when (cellType) {
                    "s" -> sharedStrings.getOrNull(rawValue.toIntOrNull() ?: -1).orEmpty()
                    "inlineStr" ->
                        inlineStringRegex.find(content)?.groupValues?.get(1)
                            ?.let(::xmlUnescape)
                            .orEmpty()

                    else -> xmlUnescape(rawValue)
                }
            cellValuesByIndex[columnIndex] = resolvedValue
        }
        // A row with no cells becomes an empty list, which the filter below removes.
        if (cellValuesByIndex.isEmpty()) {
            emptyList()
        } else {
            // Missing columns are padded with "", so cells in A and C give ["a", "", "c"].
            val maxIndex = cellValuesByIndex.keys.maxOrNull() ?: -1
            (0..maxIndex).map { cellValuesByIndex[it].orEmpty() }
        }
    }.filter { it.isNotEmpty() }.toList()
}

/**
 * Reads the letters as base 26 with A=1, then subtracts one for a zero-based index: "A" gives 0,
 * "Z" gives 25, "AA" gives 26*1+1-1 = 26.
 */
private fun columnNameToIndex(columnName: String): Int {
    return columnName.fold(0) { acc, char ->
        (acc * 26) + (char - 'A' + 1)
    } - 1
}

// "&amp;" is replaced last so that escaped entities such as "&amp;lt;" are not decoded twice.
private fun xmlUnescape(value: String): String {
    return value
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&apos;", "'")
        .replace("&amp;", "&")
}
