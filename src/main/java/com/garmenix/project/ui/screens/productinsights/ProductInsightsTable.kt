/*
 * Renders the product insights tab strip, a toolbar row and a lazily scrolled table inside a
 * column. All data is read from ProductInsightsUiState, and every change the user makes (tab,
 * query, category filter, sort) is sent out through onAction as a ProductInsightsAction. Export is
 * the one exception and calls onExport directly. The only local state is whether the search bar is
 * expanded, and it is keyed on the tab. The CATEGORIES tab lists category rows, and every other
 * tab lists product rows.
 */
package com.garmenix.project.ui.screens.productinsights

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
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.columns
import com.garmenix.project.ui.screens.productinsights.utils.countFor
import com.garmenix.project.ui.screens.productinsights.utils.sortForColumn
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Extends ColumnScope so the LazyColumn can take, through weight(1f), the height left after the
 * tab strip and toolbar.
 */
@Composable
internal fun ColumnScope.ProductInsightsTable(
    state: ProductInsightsUiState,
    onAction: (ProductInsightsAction) -> Unit,
    onExport: () -> Unit,
) {
    val colors = oraSemanticColors()
    val tab = state.tab
    val columns = tab.columns()
    val products = state.visibleProducts()
    val categories = state.visibleCategories()
    // shownCount counts the filtered rows the active tab lists, and totalCount comes from
    // totalInTab. The empty message and the footer both compare the two.
    val shownCount = if (tab == ProductInsightsTab.CATEGORIES) categories.size else products.size
    val totalCount = state.totalInTab()

    // Collapsible search bar; its expanded state resets when the tab changes.
    var searchExpanded by remember(tab) { mutableStateOf(false) }

    // Each option's label has that tab's count from the report appended after a space, so a tab
    // whose count is 4 reads as its label followed by " 4".
    SegmentedTabStrip(
        options = ProductInsightsTab.entries,
        selected = tab,
        label = { "${it.label} ${state.report.countFor(it)}" },
        onSelect = { onAction(ProductInsightsAction.SelectTab(it)) },
        modifier = Modifier.padding(start = 14.dp, top = 14.dp, end = 14.dp),
    )

    // Record count + table actions
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The weight gives the count text the leftover width, which pushes the actions to the
        // right end. It shows totalCount, not the filtered count.
        Text(
            text = "$totalCount ${tab.noun}",
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        // Shows the active filter as a chip whose removal sends SetCategoryFilter(null). On the
        // Categories tab the chip is hidden, but the filter stays in state.
        state.categoryFilter?.let { cat ->
            if (tab != ProductInsightsTab.CATEGORIES) {
                ProductInsightsCategoryChip(cat, { onAction(ProductInsightsAction.SetCategoryFilter(null)) })
            }
        }
        // The bar is forced open while the query is non-empty, so a search can't be collapsed with
        // text still applied. searchExpanded only decides the case where the query is empty.
        CollapsibleSearchBarComponent(
            expanded = searchExpanded || state.query.isNotEmpty(),
            onExpandedChange = { searchExpanded = it },
            query = state.query,
            onQueryChange = { onAction(ProductInsightsAction.SetQuery(it)) },
            placeholder = if (tab == ProductInsightsTab.CATEGORIES) "Search categories" else "Search products",
            contentDescription = "Search ${tab.noun}",
            expandedWidth = 220.dp,
        )
        // Category filter is not offered on the Categories tab.
        if (tab != ProductInsightsTab.CATEGORIES) {
            ProductInsightsFiltersButton(
                categories = state.categoryOptions(),
                selected = state.categoryFilter,
                onSelect = { onAction(ProductInsightsAction.SetCategoryFilter(it)) },
            )
        }
        ExportButton(onClick = onExport, height = 40.dp)
    }

    // Body
    LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
        // The header stays pinned while rows scroll. Tapping a column with no sortKey does
        // nothing; otherwise sortForColumn builds the next sort from the key, the current sort and
        // the column label.
        stickyHeader("header") {
            // sortIndex is null when the current sort key matches none of this tab's columns, so
            // no column is marked sorted.
            OraTableHeader(
                columns = columns.map { it.column },
                sortIndex = columns.indexOfFirst { it.sortKey == state.sort.key }.takeIf { it >= 0 },
                ascending = state.sort.ascending,
                onSort = { idx ->
                    val col = columns[idx]
                    val key = col.sortKey ?: return@OraTableHeader // non-sortable column
                    onAction(ProductInsightsAction.SetSort(tab.sortForColumn(key, state.sort, col.column.label)))
                },
            )
        }
        // When nothing is shown, a single empty row stands in for the rows and the footer is
        // skipped.
        if (shownCount == 0) {
            item("empty") {
                OraTableEmpty(
                    when {
                        // A positive totalCount means the tab has entries that the query or filter
                        // hides. Only when it is zero does the message depend on the tab, with any
                        // tab other than RESTOCK and SLOW falling to the sales message.
                        totalCount > 0 -> "No matches."
                        tab == ProductInsightsTab.RESTOCK -> "Nothing is running low."
                        tab == ProductInsightsTab.SLOW -> "Everything in stock is selling."
                        else -> "No sales in this period yet."
                    },
                )
            }
        }

        if (tab == ProductInsightsTab.CATEGORIES) {
            // The "c-" and "p-" prefixes keep category and product keys apart from each other and
            // from the "header", "empty" and "footer" keys.
            itemsIndexed(categories, key = { _, c -> "c-${c.name}" }) { idx, cat ->
                CategoryInsightRowContent(idx, cat, categories, onAction, tab, state)
            }
        } else {
            itemsIndexed(products, key = { _, r -> "p-${r.id}" }) { idx, p ->
                ProductInsightRowContent(idx, p, products, state, onAction, tab)
            }
        }

        // The footer reads "Showing 1 entry" or "Showing 5 entries" when every entry is shown, and
        // "Showing 3 of 12" when 3 of 12 remain after filtering.
        if (shownCount > 0) {
            item("footer") {
                OraTableFooter(
                    if (shownCount == totalCount) {
                        "Showing $shownCount ${if (shownCount == 1) "entry" else "entries"}"
                    } else {
                        "Showing $shownCount of $totalCount"
                    },
                )
            }
        }
    }
}
