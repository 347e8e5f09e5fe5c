package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.usecases.money.MoneyLedgerRow
import com.garmenix.project.domain.usecases.money.MoneyMethod
import com.garmenix.project.domain.usecases.money.MoneyRowKind
import kotlin.collections.listOfNotNull
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Spreadsheet exports of the reporting tables, in Excel XML ("SpreadsheetML")
 * format — a plain XML text file that spreadsheet apps open with cell types
 * and number formats.
 *
 * Each sheet is built the same way:
 *  - a bold title band and a bold white-on-navy header row,
 *  - **banded rows** and a **thin-ruled** data body,
 *  - **real number types** with `#,##0.00` money / `#,##0.000` quantity /
 *    `#,##0` integer formats so values sort and sum correctly,
 *  - left-aligned text and **right-aligned numbers**,
 *  - fixed column widths, a **frozen header + AutoFilter**, and
 *  - a bold red-on-pink tint for highlighted rows (e.g. stock at or below its reorder level).
 *
 * Formatting is all inline XML.
 */
object ExcelExporter {

    // Palette (hex).
    private const val HEADER_BG = "#1F4E78"    // deep navy blue header band
    private const val HEADER_BORDER = "#0F2A40"
    private const val BODY_BORDER = "#E3E8EF" // soft horizontal rule between data rows
    private const val ALT_ROW_BG = "#F2F6FC"   // light blue-grey banding
    /**
     * These colours are used for every highlighted row, including short money counts, not only low
     * stock.
     */
    private const val LOW_STOCK_BG = "#FDEBEC"
    private const val LOW_STOCK_FG = "#C62828"

    // ---------- per-sheet column model ----------

    private enum class ColumnType { TEXT, INT, QTY, MONEY }

    private data class Column(val header: String, val width: Int, val type: ColumnType = ColumnType.TEXT)

    /**
     * The when in buildWorkbook is exhaustive over this sealed type, so a new cell kind needs its
     * own XML branch.
     */
    private sealed interface Cell {
        data class Text(val value: String) : Cell
        data class Number(val value: String) : Cell   // pre-formatted numeric literal
        data object Empty : Cell
    }

    /**
     * Highlighting applies to every cell of the row, whatever its column type.
     */
    private data class Row(val cells: List<Cell>, val highlight: Boolean = false)

    // Style family = a numeric display format (null = plain text).
    private data class StyleFamily(val id: String, val numberFormat: String?)

    // ---------- public exporters ----------

    /**
     * @param categoryLabels id → display name for [ProductDomain.categoryId].
     *   Unmapped/unknown ids fall back to the raw id.
     */
    fun productsAsExcel(
        products: List<ProductDomain>,
        categoryLabels: Map<String, String> = emptyMap(),
    ): ByteArray {
        val cols = listOf(
            Column("Name", 190),
            Column("Barcode", 150),
            Column("Category", 150),
            Column("Current Stock", 110, ColumnType.INT),
            Column("Reorder Level", 110, ColumnType.INT),
            Column("Selling Price", 120, ColumnType.MONEY),
        )
        val rows = products.map { p ->
            // Highlight stock at/below its reorder level. A blank, unparseable
            // or non-positive reorderLevel leaves the row unhighlighted.
            val reorder = p.reorderLevel.trim().toIntOrNull()
            // A reorder level of 0 never highlights, even at zero stock. With reorderLevel "5" and
            // stock 5 the row is highlighted.
            val low = reorder != null && reorder > 0 && p.currentStock <= reorder
            Row(
                cells = listOf(
                    Cell.Text(p.name),
                    Cell.Text(p.barcode ?: ""),
                    Cell.Text(p.categoryId?.let { categoryLabels[it] } ?: p.categoryId ?: ""),
                    Cell.Number(p.currentStock.toString()),
                    intOrEmptyCell(p.reorderLevel),
                    Cell.Number(p.sellingPrice.fmt(2)),
                ),
                highlight = low,
            )
        }
        return buildWorkbook("Products", cols, rows)
    }

    fun rawMaterialsAsExcel(materials: List<RawMaterialDomain>): ByteArray {
        val cols = listOf(
            Column("Name", 200),
            Column("Quantity", 120, ColumnType.QTY),
            Column("Unit", 110),
            Column("Cost", 120, ColumnType.MONEY),
        )
        val rows = materials.map { m ->
            Row(
                listOf(
                    Cell.Text(m.name),
                    Cell.Number(m.quantity.fmt(3)),
                    Cell.Text(m.unitOfMeasure),
                    Cell.Number(m.cost.fmt(2)),
                )
            )
        }
        return buildWorkbook("Raw Materials", cols, rows)
    }

    /**
     * Columns: Date · Vendor · Category · Method · Amount.
     *
     * @param categoryLabels id → display name for [ExpenseDomain.categoryId];
     *   missing or unknown ids show as "Uncategorized".
     */
    fun expensesAsExcel(
        expenses: List<ExpenseDomain>,
        categoryLabels: Map<String, String> = emptyMap(),
    ): ByteArray {
        val cols = listOf(
            Column("Date", 100),
            Column("Vendor", 190),
            Column("Category", 150),
            Column("Method", 100),
            Column("Amount", 120, ColumnType.MONEY),
        )
        val rows = expenses.map { e ->
            // The Date column is the local day of lastUpdated.
            val date = e.lastUpdated?.toLocalDateTime(TimeZone.currentSystemDefault())?.date?.toString() ?: ""
            Row(
                listOf(
                    Cell.Text(date),
                    Cell.Text(e.name),
                    Cell.Text(e.categoryId?.let { categoryLabels[it] ?: "Uncategorized" } ?: "Uncategorized"),
                    Cell.Text(e.paymentMethod.name.replace("_", "-")),
                    Cell.Number(e.amount.toDouble().fmt(2)),
                )
            )
        }
        return buildWorkbook("Expenses", cols, rows)
    }

    /**
     * Money ledger lines. Columns: Date · Entry · Method · By · Amount ·
     * Cash after · M-Pesa after · Reference · Note. [nameFor] resolves the
     * row's `by` id to a display name.
     */
    fun moneyMovementsAsExcel(
        rows: List<MoneyLedgerRow>,
        nameFor: (String) -> String,
    ): ByteArray {
        val cols = listOf(
            Column("Date", 130),
            Column("Entry", 240),
            Column("Method", 110),
            Column("By", 120),
            Column("Amount", 120, ColumnType.MONEY),
            Column("Cash after", 120, ColumnType.MONEY),
            Column("M-Pesa after", 120, ColumnType.MONEY),
            Column("Reference", 130),
            Column("Note", 200),
        )
        // The zone is read once, so every row in this export uses the same offset. Dates and times
        // follow the device's zone, so the same data can export different days on different
        // devices.
        val tz = TimeZone.currentSystemDefault()
        val body = rows.map { r ->
            val dt = r.at.toLocalDateTime(tz)
            // Local date followed by HH:mm.
            val stamp = dt.date.toString() + " " + dt.hour.toString().padStart(2, '0') + ":" +
                    dt.minute.toString().padStart(2, '0')
            // A count is highlighted when its difference is below -0.005, that is, short by more
            // than half a cent of rounding. A null difference counts as zero.
            Row(
                listOf(
                    Cell.Text(stamp),
                    Cell.Text(r.title),
                    Cell.Text(listOfNotNull(r.method, r.toMethod).joinToString(" → ") { it.exportLabel() }),
                    Cell.Text(r.by?.let(nameFor).orEmpty()),
                    // Count lines leave the Amount cell blank.
                    if (r.kind == MoneyRowKind.COUNT) Cell.Empty
                    else Cell.Number(
                        // A transfer with a zero signed amount shows its moved amount.
                        (if (r.kind == MoneyRowKind.TRANSFER && r.amount == 0.0) r.movedAmount else r.amount).fmt(2),
                    ),
                    Cell.Number(r.cashAfter.fmt(2)),
                    Cell.Number(r.mpesaAfter.fmt(2)),
                    Cell.Text(r.reference.orEmpty()),
                    Cell.Text(r.note.orEmpty()),
                ),
                // A count that came up short is highlighted.
                highlight = r.kind == MoneyRowKind.COUNT && (r.countDifference ?: 0.0) < -0.005,
            )
        }
        return buildWorkbook("Movements", cols, body)
    }

    /**
     * This when is exhaustive, so a new MoneyMethod will not compile until it has a label.
     */
    private fun MoneyMethod.exportLabel(): String = when (this) {
        MoneyMethod.CASH -> "Cash"
        MoneyMethod.MPESA -> "M-Pesa"
        MoneyMethod.BANK -> "Bank"
    }

    /**
     * Column types for [tableAsExcel]: a caller passes its columns (header,
     * width, type) and typed row values, rendered in the same styled workbook
     * as the dedicated exporters.
     */
    enum class ExportColumnType { TEXT, INT, MONEY }

    data class ExportColumn(
        val header: String,
        val width: Int,
        val type: ExportColumnType = ExportColumnType.TEXT,
    )

    fun tableAsExcel(
        sheetName: String,
        columns: List<ExportColumn>,
        rows: List<List<Any?>>,
    ): ByteArray {
        val cols = columns.map { c ->
            Column(c.header, c.width, when (c.type) {
                ExportColumnType.INT -> ColumnType.INT
                ExportColumnType.MONEY -> ColumnType.MONEY
                ExportColumnType.TEXT -> ColumnType.TEXT
            })
        }
        val body = rows.map { raw ->
            Row(raw.map { v ->
                when (v) {
                    // The cell type follows the runtime value, not the column type. A Double
                    // always gets 2 decimals, even in an INT column. A Long or Float falls through
                    // to a text cell.
                    null -> Cell.Empty
                    is Int -> Cell.Number(v.toString())
                    is Double -> Cell.Number(v.fmt(2))
                    else -> Cell.Text(v.toString())
                }
            })
        }
        return buildWorkbook(sheetName, cols, body)
    }

    // ---------- workbook builder ----------

    /** Style families: style id and number format (null = plain text). */
    private val styleFamilies = listOf(
        StyleFamily("txt", null),
        StyleFamily("int", "#,##0"),
        StyleFamily("qty", "#,##0.000"),
        StyleFamily("money", "#,##0.00"),
    )

    /** Number literal in fixed-point (no exponent) with [decimals] places. */
    private fun Double.fmt(decimals: Int): String {
        // Rounds once to a whole number of the smallest unit, then splits it into integer and
        // fraction parts. For example, 1234.5678 with 2 decimals gives 123457, which becomes
        // "1234.57". Kotlin's roundToLong throws on NaN, so a NaN amount fails the whole export.
        val factor = 10.0.pow(decimals)
        val rounded = (this * factor).roundToLong()
        // The sign is taken from the rounded value and kept apart from the digits. For -0.05,
        // rounded is -5, and -5 / 100 is 0, which would drop the sign; with it kept apart the
        // result is "-0.05".
        val sign = if (rounded < 0) "-" else ""
        val magnitude = abs(rounded)
        return sign + (magnitude / factor.toLong()).toString() + "." +
            (magnitude % factor.toLong()).toString().padStart(decimals, '0')
    }

    private fun buildStylesXml(): String = buildString {
        append("<Styles>")
        // hdr — bold white on navy, vertically centred, bottom border.
        append(
            "<Style ss:ID=\"hdr\">" +
                "<Font ss:Bold=\"1\" ss:Color=\"#FFFFFF\"/>" +
                "<Interior ss:Color=\"$HEADER_BG\" ss:Pattern=\"Solid\"/>" +
                "<Alignment ss:Vertical=\"Center\"/>" +
                "<Borders><Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"2\" ss:Color=\"$HEADER_BORDER\"/></Borders>" +
                "</Style>"
        )
        // title — bold white on navy band.
        append(
            "<Style ss:ID=\"title\">" +
                "<Font ss:Bold=\"1\" ss:Size=\"13\" ss:Color=\"#FFFFFF\"/>" +
                "<Interior ss:Color=\"$HEADER_BG\" ss:Pattern=\"Solid\"/>" +
                "<Alignment ss:Vertical=\"Center\" ss:Horizontal=\"Left\"/>" +
                "</Style>"
        )
        // Per family: base / Alt (banded) / Hi (highlighted). Each ruled + vertically centred.
        for (f in styleFamilies) {
            // Only the text family has no number format, so every numeric family is right-aligned.
            val right = f.numberFormat != null // numerics right-aligned
            val align = if (right) " ss:Horizontal=\"Right\"" else ""
            val numFmt = f.numberFormat?.let { "<NumberFormat ss:Format=\"$it\"/>" } ?: ""
            val baseBorders = "<Borders><Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\" ss:Color=\"$BODY_BORDER\"/></Borders>"
            // base
            append(
                "<Style ss:ID=\"${f.id}\">$numFmt<Alignment$align ss:Vertical=\"Center\"/>$baseBorders</Style>"
            )
            // banded
            append(
                "<Style ss:ID=\"${f.id}Alt\">$numFmt<Interior ss:Color=\"$ALT_ROW_BG\" ss:Pattern=\"Solid\"/>" +
                    "<Alignment$align ss:Vertical=\"Center\"/>$baseBorders</Style>"
            )
            // highlight
            append(
                "<Style ss:ID=\"${f.id}Hi\">$numFmt<Font ss:Bold=\"1\" ss:Color=\"$LOW_STOCK_FG\"/>" +
                    "<Interior ss:Color=\"$LOW_STOCK_BG\" ss:Pattern=\"Solid\"/>" +
                    "<Alignment$align ss:Vertical=\"Center\"/>$baseBorders</Style>"
            )
        }
        append("</Styles>")
    }

    /**
     * Every style id used here (title, hdr, each family id and its Alt and Hi forms) must exist in
     * buildStylesXml. The fam mapping must match the ids in styleFamilies.
     */
    private fun buildWorkbook(sheetName: String, columns: List<Column>, rows: List<Row>): ByteArray {
        // Style family id for each column type.
        val fam = { t: ColumnType -> when (t) { ColumnType.TEXT -> "txt"; ColumnType.INT -> "int"; ColumnType.QTY -> "qty"; ColumnType.MONEY -> "money" } }

        val headerRow = 2 // row 1 = title band, row 2 = column headers; body starts at row 3
        // Body rows start right after the header row. For example, 10 rows with 6 columns give a
        // filter range of R2C1:R12C6, which places the filter arrows on the header row.
        val lastDataRow = headerRow + rows.size
        val lastCol = columns.size

        val xml = buildString {
            // The declared UTF-8 must match encodeToByteArray, which always writes UTF-8. The
            // title's dash and arrow rely on this.
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            // This processing instruction makes Windows open the file in Excel rather than as
            // generic XML.
            append("<?mso-application progid=\"Excel.Sheet\"?>\n")
            append("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" ")
            append("xmlns:o=\"urn:schemas-microsoft-com:office:office\" ")
            append("xmlns:x=\"urn:schemas-microsoft-com:office:excel\" ")
            append("xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" ")
            append("xmlns:html=\"http://www.w3.org/TR/REC-html40\">")
            append(buildStylesXml())
            // The sheet name is user-supplied in tableAsExcel, so it is escaped like cell text.
            append("<Worksheet ss:Name=\"").append(xmlEscape(sheetName)).append("\">")
            append("<Table>")
            columns.forEach { c -> append("<Column ss:Width=\"").append(c.width).append("\"/>") }

            // Title band.
            append("<Row ss:Height=\"24\">")
            // MergeAcross counts the extra cells to the right of the first one, so 6 columns give
            // 5 and the title spans the full table width.
            append("<Cell ss:StyleID=\"title\" ss:MergeAcross=\"").append(lastCol - 1).append("\">")
            append("<Data ss:Type=\"String\">").append(xmlEscape("Ora POS — $sheetName Export · ${rows.size} item(s)")).append("</Data></Cell>")
            append("</Row>")

            // Header row.
            append("<Row ss:Height=\"22\">")
            columns.forEach { c ->
                append("<Cell ss:StyleID=\"hdr\"><Data ss:Type=\"String\">")
                    .append(xmlEscape(c.header)).append("</Data></Cell>")
            }
            append("</Row>")

            // Body rows (banded, ruled, typed).
            rows.forEachIndexed { i, row ->
                append("<Row>")
                row.cells.forEachIndexed { ci, cell ->
                    val family = fam(columns.getOrNull(ci)?.type ?: ColumnType.TEXT)
                    // Highlighting wins over banding. The index i is zero-based within the body,
                    // so the 2nd, 4th and later even-numbered data rows are banded.
                    val style = when {
                        row.highlight -> "${family}Hi"
                        i % 2 == 1 -> "${family}Alt"
                        else -> family
                    }
                    when (cell) {
                        is Cell.Text -> append("<Cell ss:StyleID=\"").append(style)
                            .append("\"><Data ss:Type=\"String\">").append(xmlEscape(cell.value)).append("</Data></Cell>")
                        is Cell.Number -> append("<Cell ss:StyleID=\"").append(style)
                            .append("\"><Data ss:Type=\"Number\">").append(cell.value).append("</Data></Cell>")
                        // An empty cell still carries its style, so band and highlight fills stay
                        // unbroken across gaps.
                        Cell.Empty -> append("<Cell ss:StyleID=\"").append(style).append("\"/>")
                    }
                }
                append("</Row>")
            }
            append("</Table>")

            // Freeze the title+header band and add an AutoFilter over the data region.
            append("<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">")
            append("<Selected/><FreezePanes/><FrozenNoSplit/>")
            // Splitting after row 2 freezes both the title band and the header. The scrolling pane
            // starts at the first data row.
            append("<SplitHorizontal>").append(headerRow).append("</SplitHorizontal>")
            append("<TopRowBottomPane>").append(headerRow).append("</TopRowBottomPane>")
            append("<ActivePane>2</ActivePane>")
            append("</WorksheetOptions>")
            // With no data rows the filter is left out, so the range never covers the header row
            // alone.
            if (rows.isNotEmpty()) {
                append("<AutoFilter x:Range=\"R${headerRow}C1:R${lastDataRow}C${lastCol}\" xmlns=\"urn:schemas-microsoft-com:office:excel\"/>")
            }
            append("</Worksheet>")
            append("</Workbook>")
        }
        return xml.encodeToByteArray()
    }

    /**
     * Quotes are escaped as well as angle brackets and ampersands, because escaped text also
     * appears inside attribute values such as ss:Name.
     */
    private fun xmlEscape(value: String): String = buildString(value.length) {
        for (c in value) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&apos;")
                else -> append(c)
            }
        }
    }

    // Blank → Empty, an integer → Number, anything else → the trimmed text.
    private fun intOrEmptyCell(value: String): Cell {
        // Surrounding spaces are ignored, so " 12 " becomes the number 12. "12.5" is not an Int
        // and stays as the text "12.5".
        val t = value.trim(); if (t.isEmpty()) return Cell.Empty
        // Re-rendering the parsed value normalises the text, so "007" is written as 7.
        t.toIntOrNull()?.let { return Cell.Number(it.toString()) }
        return Cell.Text(t)
    }
}
