/*
 * Turns the stock changes visible in the UI state into xlsx bytes. Ten columns are defined, and
 * each visible change is mapped to a row of ten values in the same order. The sheet name, columns
 * and rows then go to ExcelExporter.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.domain.utils.ExcelExporter.ExportColumn
import com.garmenix.project.domain.utils.ExcelExporter.ExportColumnType
import com.garmenix.project.ui.screens.stocktracker.utils.localAt
import com.garmenix.project.ui.screens.stocktracker.utils.timeText
import com.garmenix.project.ui.screens.stocktracker.utils.whatText
import kotlinx.datetime.TimeZone

/** Builds an .xlsx of the visible stock changes. */
fun StockTrackerUiState.exportBytes(): ByteArray {
    // Times are converted in the device's default zone, so exported dates match what the screen
    // shows locally.
    val tz = TimeZone.currentSystemDefault()
    // Column order must match the value order in each row below; only the three stock counts are
    // typed INT.
    val columns = listOf(
        ExportColumn("Date", 130),
        ExportColumn("Product", 200),
        ExportColumn("Type", 110),
        ExportColumn("Change", 80, ExportColumnType.INT),
        ExportColumn("Stock before", 90, ExportColumnType.INT),
        ExportColumn("Stock after", 90, ExportColumnType.INT),
        ExportColumn("What", 220),
        ExportColumn("Status", 130),
        ExportColumn("By", 130),
        ExportColumn("Approved or rejected by", 150)
    )
    val rows = visibleChanges().map { change ->
        val lateralDateTime = change.localAt(tz)
        // A change with no local time gets a null Date cell, and the last cell is null when no one
        // decided the change.
        listOf<Any?>(
            lateralDateTime?.let { "${it.date} ${it.timeText()}" },
            change.productName,
            change.kind.label,
            change.change,
            change.before,
            change.after,
            change.whatText(),
            change.status?.label,
            nameFor(change.byUserId),
            change.decidedById?.let { nameFor(it) }
        )
    }
    return ExcelExporter.tableAsExcel("Stock changes", columns, rows)
}
