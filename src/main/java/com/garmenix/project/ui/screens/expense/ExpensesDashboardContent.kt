/*
 * Renders the expenses dashboard as a top bar above a collapsing summary list, with an add button
 * floating over the list. Everything shown comes from the ui and scope models, and every user
 * action is handed to the callbacks bundle, so the caller owns all data changes. The only state
 * kept here is how many recent rows to show. The scope row (period bar, filter dropdown, active
 * chips) is built once and emitted both as a list item and in the collapsed summary, so the two
 * copies always show the same selection and filters.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

import com.garmenix.project.ui.screens.composables.accounts.dashboard.ActiveFilterChips
import com.garmenix.project.ui.screens.composables.common.CollapsingSummaryLayout
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardCallbacks
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardUi
import com.garmenix.project.ui.screens.expense.models.ExpensesScopeUi
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ExpensesDashboardContent(
    ui: ExpensesDashboardUi,
    scope: ExpensesScopeUi,
    callbacks: ExpensesDashboardCallbacks,
    listState: LazyListState = rememberLazyListState(),
) {
    val colors = oraSemanticColors()
    // Starts at 3 and is remembered only while this composable stays in composition, so leaving
    // the screen resets it to 3.
    var recentLimit by remember { mutableStateOf(3) }

    // Held as a lambda rather than inlined so the same content can be placed twice: in the "scope"
    // list item and in the collapsed summary header.
    val scopeRow: @Composable () -> Unit = {
        Column {
            PeriodScopeBar(
                selection = scope.selection,
                onSelectionChange = callbacks.onPeriodChange,
                historyWindowDays = null,
                onLockedPeriod = {},
                today = scope.today,
            ) {
                // The badge count is the number of active chips, so it always matches the chip row
                // below. The dropdown supplies close, and the menu items receive it so they can
                // dismiss the menu themselves.
                FiltersDropdown(activeCount = scope.chips.size) { close ->
                    ExpenseFilterMenuItems(
                        index = scope.index,
                        filter = scope.filter,
                        onChange = scope.onFilterChange,
                        close = close,
                    )
                }
            }
            // The chip row is emitted only when at least one chip exists, so no empty row takes up
            // space when no filter is active.
            if (scope.chips.isNotEmpty()) {
                ActiveFilterChips(scope.chips)
            }
        }
    }

    // Rebuilt only when ui, scope or callbacks change. recentLimit is read inside the item content, so
    // raising it recomposes that item without rebuilding this builder.
    val summaryContent: LazyListScope.() -> Unit = remember(ui, scope, callbacks) {
        {
            // Fixed string keys keep each section's identity across recompositions, even when the
            // optional sections below appear or disappear.
            item(key = "spent") { SpentCard(ui, callbacks.onMovements) }
            item(key = "scope") { scopeRow() }
            // Empty lists drop their section entirely. With no attention entries and no
            // categories, for example, the list is just spent, scope, recent.
            if (ui.attention.isNotEmpty()) item(key = "attention") { AttentionSection(ui.attention, callbacks.onOpenExpense) }
            if (ui.byCategory.isNotEmpty()) item(key = "by-category") { ByCategoryCard(ui.periodLabel, ui.byCategory) }
            item(key = "recent") {
                // The expand action assigns 5 rather than adding to the limit, so calling it again
                // leaves the limit at 5.
                RecentSection(ui.rows, recentLimit, { recentLimit = 5 }, callbacks.onOpenExpense, callbacks.onViewAll)
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        MoneyTopBar(
            title = "Expenses",
            subtitle = "Track where your money goes",
            onBack = callbacks.onBack,
        ) {
            // Categories and Approval appear only when their callbacks are non-null, so the caller
            // hides either action by passing null. Search is always shown.
            callbacks.onCategories?.let { categories ->
                TextButton(onClick = categories) {
                    Text("Categories", color = colors.accent, fontWeight = FontWeight.SemiBold)
                }
            }
            callbacks.onApprovalLimit?.let { openApproval ->
                TextButton(onClick = openApproval) {
                    Text("Approval", color = colors.accent, fontWeight = FontWeight.SemiBold)
                }
            }
            IconButton(onClick = callbacks.onSearch) {
                Icon(Icons.Default.Search, "Search and export all expenses", tint = colors.accent)
            }
        }

        // weight(1f) gives this box all the height left under the top bar, so the button's
        // bottom-end alignment refers to the visible list area.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            CollapsingSummaryLayout(
                0,
                summary = {
                    SpentCompactBar(ui)
                    scopeRow()
                },
                listState = listState,
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
                content = summaryContent,
            )

            // Add-expense button pinned to the bottom end (accent fill, onAccent content, elevation 6)
            Surface(
                onClick = callbacks.onAdd,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .height(56.dp),
                shape = RoundedCornerShape(18.dp),
                color = colors.accent,
                shadowElevation = 6.dp,
            ) {
                Row(
                    Modifier.padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The content description is null because the "Add expense" text beside the
                    // icon already labels the button.
                    Icon(Icons.Default.Add, null, Modifier.size(18.dp), tint = colors.onAccent)
                    Text("Add expense", color = colors.onAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
