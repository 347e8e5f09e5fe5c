/*
 * Turns store-credit holders into the export table: a fixed list of five columns and one row of
 * cell values per holder, with the values in each row in the same order as the columns.
 */
package com.garmenix.project.ui.screens.storecredit

import com.garmenix.project.domain.utils.ExcelExporter.ExportColumn
import com.garmenix.project.domain.utils.ExcelExporter.ExportColumnType
import com.garmenix.project.domain.utils.StoreCreditHolder

/** The columns and rows of the store-credit export: one row per holder shown. */
internal fun storeCreditExportTable(holders: List<StoreCreditHolder>): Pair<List<ExportColumn>, List<List<Any?>>> {
    val columns = listOf(
        ExportColumn("Name", 180),
        ExportColumn("Phone", 130),
        ExportColumn("Codes", 160),
        ExportColumn("Balance", 110, ExportColumnType.MONEY),
        ExportColumn("Last activity", 150),
    )
    // Missing name or phone become empty strings, codes are joined with commas, balance stays a
    // number for the MONEY column, and lastActivityAt is written through toString.
    val rows = holders.map { h ->
        listOf(h.name.orEmpty(), h.phone.orEmpty(), h.codes.joinToString(", "), h.balance, h.lastActivityAt.toString())
    }
    return columns to rows
}
