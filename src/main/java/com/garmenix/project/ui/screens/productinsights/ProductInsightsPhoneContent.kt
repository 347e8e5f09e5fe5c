/*
 * Lays out the phone screen for product insights from a ProductInsightsUiState. Taps and text
 * input become ProductInsightsAction values passed to onAction, except back, export and
 * locked-period taps, which have their own callbacks. The tab decides whether category or product
 * rows are built. state.searching switches the top bar between a search field and a titled bar.
 * One period-picker lambda is placed either in that bar or in a card below it, depending on
 * periodInTopBar. Below the bars, a single weighted LazyColumn holds the summary card, a pinned
 * header, the rows or an empty message, and a rounded end cap.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.MoneySearchTopBar
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.categoryListRows
import com.garmenix.project.ui.screens.productinsights.utils.productListRows
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.LocalDate

/**
 * Phone body for Product insights.
 *
 * The summary card, the sticky list header and the rows all live in one [LazyColumn].
 */
@Composable
fun ProductInsightsPhoneContent(
    state: ProductInsightsUiState,
    onAction: (ProductInsightsAction) -> Unit,
    onBack: () -> Unit,
    onExport: () -> Unit,
    onLockedPeriod: (LocalDate) -> Unit,
    /** When true the period picker sits in the top bar; otherwise in a card below it. */
    periodInTopBar: Boolean,
) {
    val colors = oraSemanticColors()
    val isCategories = state.tab == ProductInsightsTab.CATEGORIES

    // Rows are rebuilt on every recomposition. The categories tab needs only the visible
    // categories and sort. Every other tab goes through productListRows, which also receives the
    // tab and resolvedPeriod.today, so one builder serves all product tabs.
    val rows = if (isCategories) {
        categoryListRows(state.visibleCategories(), state.sort, colors)
    } else {
        productListRows(state.tab, state.visibleProducts(), state.sort, colors, state.resolvedPeriod.today)
    }
    // This count is read only when choosing the empty message. A positive total with no rows means
    // the current query or filters hid everything, not that the tab has no data.
    val totalInTab = state.totalInTab()

    // The period picker, placed either in the top bar or in the card below it.
    val periodBar: @Composable (Modifier) -> Unit = { modifier ->
        PeriodScopeBar(
            selection = state.period,
            onSelectionChange = { kind -> onAction(ProductInsightsAction.SetPeriod(kind)) },
            historyWindowDays = state.historyWindowDays,
            onLockedPeriod = onLockedPeriod,
            modifier = modifier,
            today = state.resolvedPeriod.today,
        )
    }

    Column(Modifier.fillMaxSize()) {
        // Search mode replaces the whole titled bar, including its period picker and export
        // button. If periodInTopBar is true and searching is on, no period picker is shown at all,
        // because the card below is skipped too.
        if (state.searching) {
            MoneySearchTopBar(
                query = state.query,
                onQueryChange = { value -> onAction(ProductInsightsAction.SetQuery(value)) },
                placeholder = if (isCategories) "Search categories" else "Search products",
                onClose = { onAction(ProductInsightsAction.SetSearching(false)) },
            )
        } else {
            // Actions render in order: the picker (fixed at 320dp wide, only when periodInTopBar),
            // then the search toggle, then the icon-only export button.
            MoneyTopBar(
                "Product insights",
                null,
                onBack,
                actions = {
                    if (periodInTopBar) periodBar(Modifier.width(320.dp).padding(end = 8.dp))
                    IconButton(onClick = { onAction(ProductInsightsAction.SetSearching(true)) }) {
                        Icon(Icons.Default.Search, "Search", tint = colors.text)
                    }
                    ExportButton(onClick = onExport, showLabel = false, height = 40.dp)
                },
            )
        }
        // The card is the picker's other home. Exactly one of this card or the in-bar picker is
        // composed when not searching.
        if (!periodInTopBar) {
            Surface(modifier = Modifier.fillMaxWidth(), color = colors.card) {
                Column {
                    periodBar(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp))
                    HorizontalDivider(thickness = 1.dp, color = colors.cardBorder)
                }
            }
        }

        // weight(1f) gives the list only the height left under the bars, so it scrolls inside that
        // space rather than pushing the bars off screen.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 28.dp),
        ) {
            // The summary card scrolls with the list. Keys carry a role prefix so they can't collide with the row keys below.
            item(key = "summary") { ProductInsightsSummaryCard(report = state.report, period = state.resolvedPeriod,
                    onBestSellerClick = { key -> onAction(ProductInsightsAction.SelectProduct(key)) }, onAttention = { s ->
                        onAction(
                            ProductInsightsAction.OpenAttention(
                                s
                            )
                        )
                    }) }

            // The spacer has its own key, so it keeps a stable identity next to the summary and
            // header items.
            item(key = "gap") { Spacer(Modifier.height(12.dp)) }

            // The list header stays pinned while the rows scroll beneath it.
            stickyHeader(key = "list-header") {
                // Category options are worked out inside the header lambda, so they follow the
                // current state each time the header recomposes.
                val categories = state.categoryOptions()
                ProductInsightsPhoneListHeader(
                    state = state,
                    categories = categories,
                    onAction = { a -> onAction(a) },
                )
            }

            if (rows.isEmpty()) {
                // This item appears only with zero rows, placed between the pinned header and the
                // end cap.
                item(key = "empty") {
                    Box(
                        Modifier.fillMaxWidth().background(colors.card).padding(16.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = when {
                                totalInTab > 0 -> "No matches."
                                state.tab == ProductInsightsTab.RESTOCK -> "Nothing is running low."
                                state.tab == ProductInsightsTab.SLOW -> "Everything in stock is selling."
                                else -> "No sales in this period yet."
                            },
                            color = colors.muted,
                            fontSize = 13.sp,
                        )
                    }
                }
            }

            // The "r-" prefix keeps row keys apart from the fixed keys above. LazyColumn rejects
            // duplicate keys, so row.key must be unique within the list. Striping applies only to
            // categories: indices 0, 2, 4 get the tile colour and 1, 3 get the card colour.
            itemsIndexed(rows, key = { _, row -> "r-${row.key}" }) { index, row ->
                ProductInsightsPhoneRow(
                    row = row,
                    onClick = { onAction(ProductInsightsAction.SelectProduct(row.key)) },
                    modifier = Modifier.background(if (isCategories && index % 2 == 0) colors.tile else colors.card),
                )
            }

            // Rounded bottom edge — only reached once the list has been scrolled through to its end.
            item(key = "list-end") {
                // The cap uses the card colour, so it continues the card-coloured rows and rounds
                // off their bottom corners.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .background(colors.card, RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp)),
                )
            }
        }
    }
}
