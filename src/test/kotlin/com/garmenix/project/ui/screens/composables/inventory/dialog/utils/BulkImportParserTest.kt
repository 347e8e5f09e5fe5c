/*
 * Tests bulk import end to end: reading CSV, tab-separated text, xlsx and xls files into headers
 * and data rows, then matching those headers to target columns and building mapped rows.
 * parseBulkImportFile picks its reader from the file extension, ignoring case, and returns null
 * for types it does not handle. autoMapBulkHeaders takes the headers, a target column count and an
 * alias table, and returns a map from target index to source column. applyBulkMapping uses that
 * map to build rows that carry cells and an optional error, and duplicateNameKeys reports names
 * that occur more than once.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.utils

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.apache.poi.hssf.usermodel.HSSFWorkbook

class BulkImportParserTest {
    @Test
    fun `a csv import maps its headers, keeps short and blank-named rows as errors and finds duplicate names`() {
        // Has a header, four data lines, one blank line and a row with no name. The quantity " 5 "
        // has spaces around it so the test checks trimming.
        val csv = "Product Name,Qty,Buying Price,Selling Price\nTea, 5 ,40,60\n\nSugar,2,100,120\ntea,1,40,60\n,3,1,2\n"
        val input = parseBulkImportFile("stock.CSV", csv.encodeToByteArray())!!
        assertTrue(input.hasHeader)
        // Four data rows are kept: the blank line is dropped, but the nameless row stays.
        assertEquals(4, input.dataRows.size)

        // There are seven product targets. Target 4 reads source column 3, "Selling Price", and
        // target 3 reads column 2, "Buying Price", as the cells checked below show.
        val mapping = autoMapBulkHeaders(input.headers, 7, productBulkHeaderAliases)
        assertEquals(3, mapping[4]) // "Selling Price" feeds the selling price target
        val rows = applyBulkMapping(input, 7, mapping)
        assertEquals(listOf("Tea", "5", "40", "60"), listOf(rows[0].cells[0], rows[0].cells[1], rows[0].cells[3], rows[0].cells[4]))
        // The nameless row is kept with an error attached instead of being dropped, so it can be
        // shown to the user.
        assertEquals("Name is required", rows.last().error)
        // "Tea" and "tea" give the single lower-case key "tea", so duplicates are found regardless
        // of case; "Sugar" occurs once and is not reported.
        assertEquals(setOf("tea"), duplicateNameKeys(rows))

        // A .txt file is split on tabs. Its first line does not look like a header, so it stays a
        // data row and hasHeader is false.
        val headerless = parseBulkImportFile("stock.txt", "Tea\t5\t40\t60".encodeToByteArray())!!
        assertFalse(headerless.hasHeader)
        assertEquals(listOf(listOf("Tea", "5", "40", "60")), headerless.dataRows)
        assertNull(parseBulkImportFile("stock.pdf", csv.encodeToByteArray()))
    }

    @Test
    fun `a headerless import fills each column from its own position, and product headers are recognised`() {
        // No header is recognised here, so with no names to match, each target column is filled
        // from the source column at the same position.
        val input = parseBulkImportFile("expenses.csv", "Fuel,3200,CASH\nRent,15000,MPESA".encodeToByteArray())!!
        assertFalse(input.hasHeader)
        val rows = applyBulkMapping(input, 3, autoMapBulkHeaders(input.headers, 3, expenseBulkHeaderAliases))
        assertEquals(listOf("Fuel", "3200", "CASH"), rows[0].cells)
        // Different header words (Product, Quantity, Cost, Price) are still recognised as a
        // product header through the alias table.
        assertTrue(parseBulkImportFile("stock.csv", "Product,Quantity,Cost,Price\nTea,5,40,60".encodeToByteArray())!!.hasHeader)
    }

    @Test
    fun `an xlsx sheet resolves shared and inline strings and keeps skipped columns empty`() {
        // The entries are numbered 0, 1 and 2 in order. The third is written with an XML entity,
        // and it must come out as "Fish & Chips".
        val shared = """<sst><si><t>Name</t></si><si><t>Amount</t></si><si><t>Fish &amp; Chips</t></si></sst>"""
        // Row 2 leaves out column B, so its C2 value must land at index 2 with an empty string at
        // index 1. Row 3 stores its text inline instead of in the shared string table.
        val sheet = """<worksheet><sheetData>
            <row r="1"><c r="A1" t="s"><v>0</v></c><c r="B1" t="s"><v>1</v></c></row>
            <row r="2"><c r="A2" t="s"><v>2</v></c><c r="C2"><v>3200</v></c></row>
            <row r="3"><c r="A3" t="inlineStr"><is><t>Rent</t></is></c><c r="B3"><v>15000</v></c></row>
        </sheetData></worksheet>"""
        // Builds a minimal xlsx archive holding only the shared strings and the first worksheet;
        // the parser needs nothing else here.
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("xl/sharedStrings.xml")); zip.write(shared.encodeToByteArray()); zip.closeEntry()
                zip.putNextEntry(ZipEntry("xl/worksheets/sheet1.xml")); zip.write(sheet.encodeToByteArray()); zip.closeEntry()
            }
        }.toByteArray()

        val input = parseBulkImportFile("expenses.xlsx", bytes)!!
        assertEquals(listOf("Name", "Amount"), input.headers)
        // Rows are not padded to a common width: the third sheet row gives only two cells, because
        // nothing follows B3.
        assertEquals(listOf(listOf("Fish & Chips", "", "3200"), listOf("Rent", "15000")), input.dataRows)
    }

    @Test
    fun `an xls workbook is read from its first sheet with numbers formatted as shown`() {
        // An xls workbook built in memory. Amount is stored as the number 3200.0, not as text.
        val bytes = HSSFWorkbook().use { workbook ->
            val sheet = workbook.createSheet("Expenses")
            sheet.createRow(0).apply { createCell(0).setCellValue("Name"); createCell(1).setCellValue("Amount"); createCell(2).setCellValue("Payment Method") }
            sheet.createRow(1).apply { createCell(0).setCellValue("Fuel"); createCell(1).setCellValue(3200.0); createCell(2).setCellValue("CASH") }
            ByteArrayOutputStream().also { workbook.write(it) }.toByteArray()
        }
        val input = parseBulkImportFile("expenses.xls", bytes)!!
        assertEquals(listOf("Name", "Amount", "Payment Method"), input.headers)
        // The number 3200.0 reads back as "3200", the way a spreadsheet shows it, with no ".0".
        assertEquals(listOf(listOf("Fuel", "3200", "CASH")), input.dataRows)
        val mapping = autoMapBulkHeaders(input.headers, 3, expenseBulkHeaderAliases)
        // These three headers match the expense targets one for one, in the same order.
        assertEquals(mapOf(0 to 0, 1 to 1, 2 to 2), mapping)
    }
}
