/*
 * Renders the movements ledger: a title bar with search, filter and export controls above a
 * scrolling table of movement rows. The list entries are reduced to their Row variants, narrowed
 * by the search text and then ordered by the current sort. The table body, the footer count and
 * the ids handed to export therefore all come from that one list. Search text, search expansion
 * and sort are local remembered state, while the active filter and its changes pass through the
 * caller's filter value and callbacks.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Columns are referred to by position: sortedFor treats index 2 as Amount, and the header reports
 * taps by index. Reordering this list would make Amount sort by time. Only Date and Amount offer
 * sorting.
 */
internal val MovementsLedgerColumns = listOf(
    OraTableColumn("Date", weight = 1.15f, sortable = true),
    OraTableColumn("Entry", weight = 2.25f),
    OraTableColumn("Amount", weight = 1.2f, alignEnd = true, sortable = true),
    OraTableColumn("Cash", weight = 1.1f, alignEnd = true),
    OraTableColumn("M-Pesa", weight = 1.1f, alignEnd = true),
)

/**
 * Tapping the active column flips its direction, and tapping any other column starts it
 * descending. For example, (0, descending) toggled with 0 gives (0, ascending), and toggled with 2
 * gives (2, descending).
 */
internal fun MovementsTableSort.toggled(column: Int): MovementsTableSort =
    if (this.column == column) copy(ascending = !ascending) else MovementsTableSort(column, ascending = false)

internal fun List<MovementRowUi>.sortedFor(sort: MovementsTableSort): List<MovementRowUi> {
    // Column 2 is Amount; every other column sorts by time.
    val sorted = when (sort.column) {
        2 -> sortedWith(compareBy { it.amountValue })
        else -> sortedWith(compareBy { it.atMillis })
    }
    // Descending order is a reversed view of the ascending stable sort, so rows with equal keys
    // appear in reverse input order.
    return if (sort.ascending) sorted else sorted.asReversed()
}

internal fun List<MovementRowUi>.matching(query: String): List<MovementRowUi> {
    // Trimming lets " cash " still match. A blank or whitespace-only query keeps every row.
    // Otherwise a row stays if any of its five text fields contains the query, ignoring case.
    val q = query.trim()
    if (q.isEmpty()) return this
    return filter { row ->
        listOf(row.title, row.method, row.by, row.subtitleExtra, row.amount)
            .any { it.contains(q, ignoreCase = true) }
    }
}

@Composable
internal fun ColumnScope.MovementsLedgerTable(
    entries: List<MovementListEntry>,
    filter: MovementsFilter,
    callbacks: MovementsCallbacks,
    onExport: (List<String>) -> Unit,
) {
    val colors = oraSemanticColors()
    // These three values live only in this composable and reset when it leaves composition.
    var search by remember { mutableStateOf("") }
    var searchExpanded by remember { mutableStateOf(false) }
    var sort by remember { mutableStateOf(MovementsTableSort()) }

    // Recomputed on every recomposition, so a change to entries, search or sort reflows the table
    // at once.
    val rows = entries.filterIsInstance<MovementListEntry.Row>().map { it.row }
        .matching(search)
        .sortedFor(sort)

    Row(
        modifier = Modifier.padding(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Money in and out",
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The bar stays open while text is present, so collapsing it cannot hide an active search.
        CollapsibleSearchBarComponent(
            expanded = searchExpanded || search.isNotEmpty(),
            onExpandedChange = { searchExpanded = it },
            query = search,
            onQueryChange = { search = it },
            expandedWidth = 240.dp,
            placeholder = "Search entries, people or refs",
            contentDescription = "Search movements",
        )
        // The badge shows 1 for any filter other than ALL and 0 otherwise.
        FiltersDropdown(activeCount = if (filter == MovementsFilter.ALL) 0 else 1) { close ->
            MovementsFilterMenuItems(
                filter = filter,
                onFilter = callbacks.onFilter,
                close = close,
            )
        }
        // Exports the ids of the rows currently shown, in their displayed order, not every entry.
        ExportButton(onClick = { onExport(rows.map { it.id }) })
    }

    LazyColumn(
        Modifier
            .weight(1f)
            .fillMaxWidth(),
    ) {
        stickyHeader("header") {
            OraTableHeader(
                columns = MovementsLedgerColumns,
                sortIndex = sort.column,
                ascending = sort.ascending,
                onSort = { sort = sort.toggled(it) },
            )
        }
        // The header stays visible even with no rows. The message says whether the search found
        // nothing or there is no data at all.
        if (rows.isEmpty()) {
            item(key = "empty") {
                OraTableEmpty(
                    if (search.isNotBlank()) "No entries match \"${search.trim()}\"."
                    else "Nothing yet. Sales, expenses and money moved show up here as they happen.",
                )
            }
        }
        // Rows are keyed by id, so ids must be unique within the list, since Compose rejects
        // duplicate lazy keys.
        itemsIndexed(rows, key = { _, row -> row.id }) { index, row ->
            MovementsLedgerRow(
                row = row,
                index = index,
                isLast = index == rows.lastIndex,
                colors = colors,
                callbacks = callbacks,
            )
        }
        // The footer appears only when rows exist, and uses the singular "entry" for a count of 1.
        if (rows.isNotEmpty()) {
            item(key = "footer") {
                OraTableFooter("Showing ${rows.size} ${if (rows.size == 1) "entry" else "entries"}")
            }
        }
    }
}
