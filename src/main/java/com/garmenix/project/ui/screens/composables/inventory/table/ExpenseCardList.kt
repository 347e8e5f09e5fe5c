/*
 * Lays out a stateless expense screen: a row of date-range chips, an optional row of category
 * chips, then a grid of cards that takes the remaining height. Chip taps only report the new
 * choice through onDateRangeSelected and onCategorySelected. The caller must apply the filter and
 * pass back both the shorter list and the new selection, because the selected look of each chip
 * comes only from the parameters.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain

// Expense cards with category and date-range filter chips above them; the list arrives filtered.
@Composable
fun ExpenseCardList(
    expenses: List<ExpenseDomain>,
    onExpenseClick: (ExpenseDomain) -> Unit,
    isLargeScreen: Boolean,
    modifier: Modifier = Modifier,
    categoryNamesById: Map<String, String> = emptyMap(),
    availableCategories: List<Pair<String, String>> = emptyList(),
    includeUncategorizedCategory: Boolean = false,
    selectedCategoryId: String? = null,
    onCategorySelected: (String?) -> Unit = {},
    selectedDateRange: ExpenseDateRangeFilter? = ExpenseDateRangeFilter.ALL_TIME,
    onDateRangeSelected: (ExpenseDateRangeFilter) -> Unit = {},
) {
    // The Uncategorized chip is appended after the given categories under
    // UNCATEGORIZED_EXPENSE_FILTER_ID, so tapping it reports that id through onCategorySelected
    // like any real category id.
    val categories = availableCategories +
        if (includeUncategorizedCategory) listOf(UNCATEGORIZED_EXPENSE_FILTER_ID to "Uncategorized") else emptyList()
    Column(modifier = modifier.fillMaxSize()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per ExpenseDateRangeFilter entry, in declaration order. A null
            // selectedDateRange highlights ALL_TIME. Tapping the highlighted chip reports the same
            // range again rather than clearing it.
            items(ExpenseDateRangeFilter.entries) { range ->
                FilterChip(
                    selected = range == (selectedDateRange ?: ExpenseDateRangeFilter.ALL_TIME),
                    onClick = { onDateRangeSelected(range) },
                    label = { Text(range.label) },
                )
            }
        }
        // With no categories and no Uncategorized entry, the whole category row is hidden,
        // including All.
        if (categories.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    // All is highlighted exactly when selectedCategoryId is null, and tapping it
                    // reports null.
                    FilterChip(selected = selectedCategoryId == null, onClick = { onCategorySelected(null) }, label = { Text("All") })
                }
                // Tapping the already selected category reports null, toggling back to All: with
                // Fuel selected, a second tap on Fuel sends null rather than Fuel.
                items(categories) { (id, label) ->
                    FilterChip(
                        selected = id == selectedCategoryId,
                        onClick = { onCategorySelected(if (id == selectedCategoryId) null else id) },
                        label = { Text(label) },
                    )
                }
            }
        }
        // On large screens the grid fits as many columns of at least 280 dp as the width allows;
        // otherwise it uses one column. weight(1f) gives the grid the height left below the chip
        // rows.
        LazyVerticalGrid(
            columns = if (isLargeScreen) GridCells.Adaptive(280.dp) else GridCells.Fixed(1),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // Cards are keyed by expense id, so ids must be unique within the list; the lazy grid
            // rejects duplicate keys.
            items(expenses, key = { it.id }) { expense ->
                Card(onClick = { onExpenseClick(expense) }, modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                expense.name.ifBlank { expense.description },
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            // The amount is converted to Double before toKsh formats it.
                            Text(expense.amount.toDouble().toKsh(), color = MaterialTheme.colorScheme.primary)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // An expense with no categoryId and one whose id is missing from
                            // categoryNamesById are both labelled Uncategorized.
                            ExpenseMetaChip(
                                icon = Icons.Filled.Info,
                                label = expense.categoryId?.let(categoryNamesById::get) ?: "Uncategorized",
                            )
                            // The chip shows the part of createdAt's string form before the first
                            // 'T', so an ISO-style timestamp keeps only its date part with no
                            // time-zone conversion. The chip is omitted when createdAt is null.
                            expense.createdAt?.let {
                                ExpenseMetaChip(icon = Icons.Filled.DateRange, label = it.toString().substringBefore('T'))
                            }
                        }
                    }
                }
            }
        }
    }
}
