/*
 * Builds the desktop expenses screen: a top bar with period, filter and action controls sits above
 * a row holding a scrolling summary column, a transactions table card and an optional side panel.
 * All data comes in through the dashboard, scope and table UI models, and user actions are passed
 * out through the callbacks and the lambdas given alongside them. The only state the screen keeps
 * is the search bar's expanded flag. The sortedFor and toggled helpers define column-index sort
 * rules that follow the order of TransactionColumns, and the table header is given those same
 * indices along with table.onSort.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.accounts.dashboard.ActiveFilterChips
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.DesktopActionButton
import com.garmenix.project.ui.screens.composables.common.DesktopSidePanel
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.common.clearFocusOnTap
import com.garmenix.project.ui.screens.expense.models.ExpenseRowUi
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardUi
import com.garmenix.project.ui.screens.expense.models.ExpensesScopeUi
import com.garmenix.project.ui.screens.expense.models.ExpensesTableSort
import com.garmenix.project.ui.screens.expense.models.ExpensesTableUi
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The table is laid out at least this wide; when the card is narrower, the LazyColumn keeps this
 * width and scrolls sideways, e.g. a 600dp card gives a 760dp table with 160dp of horizontal
 * scroll.
 */
private val TransactionTableMinWidth = 760.dp

/**
 * Orders rows by a column index that follows TransactionColumns: 0 (name) and 2 (category) compare
 * case-insensitively, 4 (paid from) and 5 (amount) use their natural order, and any other column,
 * including 1 (date), falls back to the incoming list reversed. sortedBy is stable, so rows with
 * equal keys keep their incoming order. For descending the result is reversed once more, so column
 * 1 descending returns the rows in their incoming order.
 */
internal fun List<ExpenseRowUi>.sortedFor(sort: ExpensesTableSort): List<ExpenseRowUi> {
    val base =
        when (sort.column) {
            0 -> sortedBy { it.name.lowercase() }
            2 -> sortedBy { it.category.lowercase() }
            4 -> sortedBy { it.paidFrom }
            5 -> sortedBy { it.amount }
            else -> asReversed()
        }
    // asReversed returns a reversed view rather than a new list, so in the fallback case the
    // result still reads through to the receiver list.
    return if (sort.ascending) base else base.asReversed()
}

/**
 * Clicking the current column again only flips its direction; a newly chosen column starts
 * ascending for the text columns 0, 2 and 4 and descending for any other, such as 1 or 5. Example:
 * from (5, descending), toggled(5) gives (5, ascending) and toggled(2) gives (2, ascending).
 */
internal fun ExpensesTableSort.toggled(column: Int): ExpensesTableSort =
    if (this.column == column) {
        copy(ascending = !ascending)
    } else {
        ExpensesTableSort(column, column == 0 || column == 2 || column == 4)
    }

/**
 * When panel is null the row ends at the table card; otherwise a fixed 420dp side panel is added
 * after it.
 */
@Composable
internal fun ExpensesDesktopContent(
    ui: ExpensesDashboardUi,
    scope: ExpensesScopeUi,
    table: ExpensesTableUi,
    callbacks: ExpensesDashboardCallbacks,
    onSearchChange: (String) -> Unit,
    onExport: () -> Unit,
    onLoadMore: () -> Unit,
    panel: (@Composable ColumnScope.() -> Unit)?,
) {
    val semantics = oraSemanticColors()
    Column(Modifier.fillMaxSize().clearFocusOnTap()) {
        DesktopTopBar(
            title = "Expenses",
            subtitle = "Track where your money goes",
            onBack = callbacks.onBack,
        ) {
            PeriodScopeBar(
                selection = scope.selection,
                onSelectionChange = callbacks.onPeriodChange,
                historyWindowDays = null,
                onLockedPeriod = {},
                modifier = Modifier.width(240.dp),
                today = scope.today,
            )
            // The dropdown is given the number of active chips as its count, and the menu items
            // receive the current filter, index and change handler together with the dropdown's
            // close lambda.
            FiltersDropdown(scope.chips.size) { close ->
                ExpenseFilterMenuItems(
                    filter = scope.filter,
                    index = scope.index,
                    onChange = scope.onFilterChange,
                    close = close,
                )
            }
            // The Categories and Staff approval buttons appear only when their callbacks are
            // non-null, while Add expense is always shown as the primary action.
            callbacks.onCategories?.let { DesktopActionButton("Categories", onClick = it) }
            callbacks.onApprovalLimit?.let { DesktopActionButton("Staff approval", onClick = it) }
            DesktopActionButton("+ Add expense", primary = true, onClick = callbacks.onAdd)
        }

        Row(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The summary column is a fixed 360dp wide and scrolls on its own, and the chips,
            // attention and category cards are left out entirely when their lists are empty.
            Column(
                modifier = Modifier.width(360.dp).fillMaxHeight().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                SpentCard(ui, callbacks.onMovements, semantics)
                if (scope.chips.isNotEmpty()) {
                    ActiveFilterChips(scope.chips)
                }
                if (ui.attention.isNotEmpty()) {
                    CompactAttentionCard(
                        items = ui.attention,
                        onOpen = callbacks.onOpenExpense,
                        colors = semantics,
                    )
                }
                if (ui.byCategory.isNotEmpty()) {
                    ByCategoryCard(ui.periodLabel, ui.byCategory, semantics)
                }
            }

            // weight(1f) makes the table card take whatever width is left after the 360dp column,
            // the 20dp gaps and the optional 420dp panel.
            DesktopCard(Modifier.weight(1f).fillMaxHeight(), 0.dp) {
                Row(
                    modifier = Modifier.padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        "Transactions",
                        color = semantics.text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    // remember has no key, so the initial value is read only on first composition;
                    // the expanded argument below also checks the live query, so the bar stays
                    // open while it holds text even if the flag is false.
                    val searchExpanded = remember { mutableStateOf(table.search.isNotEmpty()) }
                    CollapsibleSearchBarComponent(
                        expanded = searchExpanded.value || table.search.isNotEmpty(),
                        onExpandedChange = { searchExpanded.value = it },
                        query = table.search,
                        onQueryChange = onSearchChange,
                        expandedWidth = 260.dp,
                        placeholder = "Search expenses or suppliers",
                        contentDescription = "Search expenses",
                    )
                    ExportButton(onClick = onExport)
                }

                // BoxWithConstraints supplies maxWidth, the card's available width, which is
                // compared against the minimum table width.
                BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                    LazyColumn(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState())
                            .width(max(maxWidth, TransactionTableMinWidth))
                            .fillMaxHeight(),
                    ) {
                        // The header is sticky, so column titles and sort controls stay in view
                        // while the rows scroll beneath them.
                        stickyHeader(key = "header") {
                            OraTableHeader(
                                columns = TransactionColumns,
                                sortIndex = table.sort.column,
                                ascending = table.sort.ascending,
                                onSort = table.onSort,
                            )
                        }
                        if (table.rows.isEmpty()) {
                            item(key = "empty") {
                                OraTableEmpty(
                                    text = "No expenses match this period. Log an expense or switch to a wider date range.",
                                )
                            }
                        }
                        // Rows are keyed by id, so ids must be unique within table.rows, because
                        // Compose lazy lists reject duplicate keys; isLast is true only for the
                        // final row.
                        itemsIndexed(table.rows, key = { _, row -> row.id }) { index, row ->
                            ExpenseRowCells(
                                row = row,
                                onOpen = { callbacks.onOpenExpense(row.id) },
                                semantics = semantics,
                                isLast = index == table.rows.size - 1,
                            )
                        }
                        if (table.rows.isNotEmpty()) {
                            item(key = "footer") {
                                // Example: with 25 of 40 rows loaded the footer reads "Load more ·
                                // showing 25 of 40"; once all 40 are loaded it reads "Showing 40
                                // expenses", and a total of 1 uses the singular.
                                if (table.rows.size < table.total) {
                                    Surface(
                                        onClick = onLoadMore,
                                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                                        color = Color.Transparent,
                                    ) {
                                        Box(contentAlignment = Alignment.Center) {
                                            Text(
                                                "Load more · showing ${table.rows.size} of ${table.total}",
                                                color = semantics.accent,
                                                fontSize = 13.sp,
                                                fontWeight = FontWeight.SemiBold,
                                            )
                                        }
                                    }
                                } else {
                                    OraTableFooter("Showing ${table.total} ${if (table.total == 1) "expense" else "expenses"}")
                                }
                            }
                        }
                    }
                }
            }

            // The side panel is added only when a panel lambda is supplied, and it renders that
            // lambda inside a fixed 420dp column.
            panel?.let {
                DesktopSidePanel(null, Modifier.width(420.dp).fillMaxHeight(), false, it)
            }
        }
    }
}

/**
 * This order fixes the column indices shared by sortedFor, toggled and the header: 0 name, 1 date,
 * 2 category, 3 covers, 4 paid from, 5 amount. Covers is the only column without sortable set, and
 * the weights split the table width proportionally.
 */
private val TransactionColumns =
    listOf(
        OraTableColumn("Name / supplier", weight = 1.5f, sortable = true),
        OraTableColumn("Date", weight = 0.8f, sortable = true),
        OraTableColumn("Category", weight = 1.3f, sortable = true),
        OraTableColumn("Covers", weight = 1.1f),
        OraTableColumn("Paid from", weight = 0.9f, sortable = true),
        OraTableColumn("Amount", weight = 1.2f, alignEnd = true, sortable = true),
    )
