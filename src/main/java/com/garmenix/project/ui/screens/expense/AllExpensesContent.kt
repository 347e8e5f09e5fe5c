/*
 * Renders the "All expenses" screen from a precomputed AllExpensesUi and the current
 * AllExpensesQuery, holding no expense data itself. Every user action builds a copy of the query
 * and hands it to callbacks.onQueryChange, so the caller must recompute ui and recompose for
 * anything to change on screen. Search, range and filter changes reset visible to 20 so paging
 * restarts, the sort toggle keeps the current page size, and load-more grows it by 20. The only
 * local state is whether the search bar is showing and whether the filter menu is open.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.screens.composables.accounts.dashboard.DashedButton
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.common.MoneySearchTopBar
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.clearFocusOnTap
import com.garmenix.project.ui.screens.expense.form.SelectPill
import com.garmenix.project.ui.screens.expense.models.AllExpensesCallbacks
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.AllExpensesRange
import com.garmenix.project.ui.screens.expense.models.AllExpensesUi
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Full "All expenses" screen: range tabs, category/payment filter +
 * newest/highest sort, result summary and a grouped expense list with
 * load-more.
 */
@Composable
fun AllExpensesContent(
    ui: AllExpensesUi,
    query: AllExpensesQuery,
    index: ExpenseCategoryIndex,
    callbacks: AllExpensesCallbacks,
    startInSearch: Boolean = false,
) {
    val c = oraSemanticColors()
    val mono = oraMonoFontFamily()
    // Starts open if asked to or if the query already carries search text, so returning to a
    // filtered list shows its search bar; remember has no keys, so later changes to startInSearch
    // or query.search do not reopen it.
    var searchOpen by remember { mutableStateOf(startInSearch || query.search.isNotEmpty()) }

    Column(Modifier.fillMaxSize()) {
        if (searchOpen) {
            // Closing the bar clears the search text as well as hiding it, so a hidden bar never
            // leaves the list filtered by text the user can no longer see.
            MoneySearchTopBar(
                query = query.search,
                onQueryChange = { callbacks.onQueryChange(query.copy(search = it, visible = 20)) },
                placeholder = "Search expenses or suppliers",
                onClose = {
                    searchOpen = false
                    callbacks.onQueryChange(query.copy(search = "", visible = 20))
                },
            )
        } else {
            // The search icon only flips local state; the query is untouched until text is typed.
            MoneyTopBar(
                "All expenses",
                null,
                onBack = callbacks.onBack,
                actions = {
                    IconButton(onClick = { searchOpen = true }) { Icon(Icons.Filled.Search, "Search") }
                    ExportButton(onClick = callbacks.onExport)
                },
            )
        }
        // weight(1f) gives the list all height left under the top bar; each item has a fixed key,
        // and group keys are built from labels, so group labels must be distinct for LazyColumn's
        // unique-key rule.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().clearFocusOnTap(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Range tabs.
            item(key = "ranges") {
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One pill per range entry in declaration order, selected when it equals
                    // query.range; choosing one resets visible to 20.
                    AllExpensesRange.entries.forEach { r ->
                        SelectPill(r.label, selected = query.range == r, colors = c) {
                            callbacks.onQueryChange(query.copy(range = r, visible = 20))
                        }
                    }
                }
            }
            // Category/payment filter + sort.
            item(key = "tools") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Remembered inside this lazy item, so if the item leaves composition after
                    // scrolling off screen the menu state starts again closed.
                    var filtersOpen by remember { mutableStateOf(false) }
                    Box(Modifier.weight(1f)) {
                        // With two active filters, for example, filter.count is 2 and the label
                        // reads "Category & payment · 2"; with none, the plain label shows.
                        AllExpensesToolButton(
                            label = if (query.filter.count > 0)
                                "Category & payment · ${query.filter.count}"
                            else "Category & payment",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { filtersOpen = true },
                        )
                        // Filter changes go out through onQueryChange, while close only hides the
                        // menu; both are left to ExpenseFilterMenuItems to call.
                        MoneyDropdownMenu(
                            expanded = filtersOpen,
                            onDismiss = { filtersOpen = false },
                        ) {
                            // Called in the dropdown's own scope so the items are laid out as menu
                            // entries.
                            ExpenseFilterMenuItems(
                                index = index,
                                filter = query.filter,
                                onChange = { callbacks.onQueryChange(query.copy(filter = it, visible = 20)) },
                                close = { filtersOpen = false },
                            )
                        }
                    }
                    // Toggling sort keeps query.visible, so the user stays at the same page size
                    // with the order flipped.
                    AllExpensesToolButton(
                        label = if (query.highestFirst) "Sort: Highest" else "Sort: Newest",
                        modifier = Modifier.weight(1f),
                        onClick = { callbacks.onQueryChange(query.copy(highestFirst = !query.highestFirst)) },
                    )
                }
            }
            // Summary.
            item(key = "summary") {
                // Counts every matching expense, not only the rows currently shown, so the summary
                // describes the full result set.
                val count = ui.matching.size
                Row(
                    Modifier.padding(horizontal = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("$count ${if (count == 1) "result" else "results"}", color = c.muted, fontSize = 12.sp, fontFamily = mono)
                    Text("${formatDecimal(ui.total, 0)} total", color = c.muted, fontSize = 12.sp, fontFamily = mono)
                    // The average is only shown when there is at least one result, avoiding
                    // division by zero; for a total of 300 over 4 results it reads "75 avg" with
                    // no decimals.
                    if (count > 0) {
                        Text("${formatDecimal(ui.total / count, 0)} avg", color = c.muted, fontSize = 12.sp, fontFamily = mono)
                    }
                }
            }
            // The empty message is driven by ui.matching, not by ui.groups, so it appears whenever
            // nothing matches.
            if (ui.matching.isEmpty()) {
                item(key = "empty") {
                    Text(
                        "No expenses match.",
                        Modifier.padding(horizontal = 2.dp, vertical = 12.dp),
                        color = c.muted, fontSize = 13.sp,
                    )
                }
            }
            // Grouped rows.
            ui.groups.forEach { (label, rows) ->
                item(key = "g-$label") {
                    // A whole group, header plus all its rows, is one lazy item, so its rows are
                    // composed together rather than one by one.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            label.uppercase(),
                            Modifier.padding(start = 2.dp, top = 4.dp),
                            color = c.muted, fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold, letterSpacing = 0.06.em,
                        )
                        rows.forEach { row ->
                            ExpenseRow(row, { callbacks.onOpenExpense(row.id) }, c)
                        }
                    }
                }
            }
            // Load more.
            if (ui.shown < ui.matching.size) {
                // Shown only while fewer rows are displayed than match; each tap adds 20 to
                // query.visible, so 20 becomes 40, and the button disappears once ui.shown reaches
                // the matching count.
                item(key = "more") {
                    DashedButton(
                        "Load more · showing ${ui.shown} of ${ui.matching.size}",
                        onClick = { callbacks.onQueryChange(query.copy(visible = query.visible + 20)) },
                    )
                }
            }
        }
    }
}
