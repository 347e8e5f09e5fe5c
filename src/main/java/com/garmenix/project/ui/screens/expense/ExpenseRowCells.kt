/*
 * Lays out one expense as six weighted cells inside a clickable table row that opens the expense.
 * The supplier appears as a supporting line under the name. The amount is shown as a spend.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.screens.expense.models.ExpenseRowUi
import com.garmenix.project.ui.theme.OraSemanticColors

/** One expense in the desktop table; the cells follow the order of the table's columns. */
@Composable
fun ExpenseRowCells(
    row: ExpenseRowUi,
    onOpen: () -> Unit,
    semantics: OraSemanticColors,
    isLast: Boolean,
) {
    // The whole row shares one click, so tapping any cell opens the expense.
    OraTableRow(index = 0, isLast = isLast, onClick = onOpen) {
        // A blank supplier is passed as null rather than as empty text.
        OraTableCell(row.name, weight = 1.5f, fontWeight = FontWeight.Medium, supporting = row.supplier.ifBlank { null })
        OraTableCell(row.dateLabel, weight = 0.8f)
        OraTableCell(row.category, weight = 1.3f)
        OraTableCell(row.covers, weight = 1.1f)
        OraTableCell(row.paidFrom, weight = 0.9f)
        // The amount gets a true minus sign and the spend color; for example, an amount of 1500
        // shows as − followed by formatCurrency(1500).
        OraTableCell("−${formatCurrency(row.amount)}", weight = 1.2f, alignEnd = true, color = semantics.spend)
    }
}
