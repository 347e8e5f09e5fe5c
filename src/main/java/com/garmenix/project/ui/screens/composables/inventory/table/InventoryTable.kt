/*
 * Renders the inventory area for one selected inventory type: an expense card list for expenses,
 * or a list or table of items for any other type. InventoryTable collects the product screen
 * model's state as Compose state, so changes to sort, grouping or expanded product ids recompose
 * it. User actions go back two ways: browser preference and expand toggles are dispatched to the
 * model as ProductAction values, and everything else goes through the caller's callbacks. The
 * available width, read through BoxWithConstraints, picks the expense card layout. ExpenseMetaChip
 * is a standalone pill chip with an icon and a one-line label.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.InventoryViewModeToggle
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel

/**
 * Stateless apart from the collected product state: the selected type, view mode and expense
 * filters all come from the caller, and changes are only reported through callbacks. For the chips
 * or toggles to change, the caller must pass the new values back in. A null businessType becomes
 * SalesStore in list view, but the table view receives it unchanged.
 */
@Composable
fun InventoryTable(
    items: List<InventoryDomain>,
    selectedType: InventoryType,
    facetFlows: List<FacetFlowDomain> = emptyList(),
    modifier: Modifier = Modifier,
    productScreenModel: ProductScreenModel,
    businessType: BusinessType? = BusinessType.SalesStore,
    viewMode: String = "table",
    onViewModeSelected: (String) -> Unit = {},
    isFiltered: Boolean = false,
    userScreenModel: UserScreenModel? = null,
    authState: AuthenticationUiState? = null,
    onItemSelected: (InventoryDomain) -> Unit = {},
    onFullEdit: ((InventoryDomain) -> Unit)? = null,
    onEditAllVariants: ((ProductDomain) -> Unit)? = null,
    onDeleteItem: ((InventoryDomain) -> Unit)? = null,
    onDeleteItems: ((List<InventoryDomain>) -> Unit)? = null,
    onAddService: (() -> Unit)? = null,
    expenseCategoryLabelsById: Map<String, String> = emptyMap(),
    availableExpenseCategories: List<Pair<String, String>> = emptyList(),
    hasUncategorizedExpenses: Boolean = false,
    selectedExpenseCategoryId: String? = null,
    onExpenseCategorySelected: (String?) -> Unit = {},
    selectedExpenseDateRange: ExpenseDateRangeFilter? = ExpenseDateRangeFilter.ALL_TIME,
    onExpenseDateRangeSelected: (ExpenseDateRangeFilter) -> Unit = {},
    hasGrowthAccess: Boolean = false
) {
    // Subscribes to the model's state flow for as long as this composable is in composition. Each
    // emitted state recomposes it with fresh browserPreferences and expandedProductIds.
    val productState by productScreenModel.state.collectAsState()

    // Exposes maxWidth from the incoming constraints, so the breakpoints follow the space this
    // composable is given, not the whole screen.
    BoxWithConstraints {
        // Width breakpoints for tablet and large-screen layouts
        val isTablet = maxWidth >= 600.dp
        // For example, a 700.dp width gives isTablet true and isLargeScreen false, and 900.dp
        // makes both true. Only the expense branch reads isLargeScreen.
        val isLargeScreen = maxWidth >= 840.dp

        // EXPENSE is matched first. Every other type, including SERVICE, shares the list/table
        // path below.
        when (selectedType) {
            InventoryType.EXPENSE -> {
                // filterIsInstance keeps only ExpenseDomain entries, so an items list of 5 with 3
                // expenses shows 3 cards. A tapped expense goes to onItemSelected as an
                // InventoryDomain. Category and date-range selection are passed straight through,
                // with no local state.
                ExpenseCardList(
                    expenses = items.filterIsInstance<ExpenseDomain>(),
                    onExpenseClick = { onItemSelected(it) },
                    isLargeScreen = isLargeScreen,
                    modifier = modifier,
                    categoryNamesById = expenseCategoryLabelsById,
                    availableCategories = availableExpenseCategories,
                    includeUncategorizedCategory = hasUncategorizedExpenses,
                    selectedCategoryId = selectedExpenseCategoryId,
                    onCategorySelected = onExpenseCategorySelected,
                    selectedDateRange = selectedExpenseDateRange,
                    onDateRangeSelected = onExpenseDateRangeSelected
                )
            }

            else -> {
                // The caller's modifier is applied here. The child views get Modifier.weight(1f),
                // so they fill whatever height the optional header leaves.
                Column(modifier = modifier.fillMaxSize()) {
                    if (isTablet && selectedType == InventoryType.EXPENSE) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The weighted spacer takes up the free width, which pushes the
                                // view mode toggle to the end of the row.
                                Spacer(modifier = Modifier.weight(1f))
                                InventoryViewModeToggle(
                                    selectedViewMode = viewMode,
                                    onModeSelected = onViewModeSelected,
                                    modifier = Modifier.padding(end = 12.dp)
                                )
                            }
                            HorizontalDivider(
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)
                            )
                        }
                    }

                    // Only the exact string "list" selects the list view. Any other value,
                    // including the default "table" or a different casing, falls through to the
                    // table view.
                    when (viewMode) {
                        "list" -> {
                            // Quick price update goes to onItemSelected, so the caller sees it as a
                            // plain selection. Toggling an expanded product dispatches
                            // ToggleProductExpanded.
                            InventoryListView(
                                items = items,
                                facetFlows = facetFlows,
                                isFiltered = isFiltered,
                                modifier = Modifier.weight(1f),
                                businessType = businessType ?: BusinessType.SalesStore,
                                sortOption = productState.browserPreferences.sortOption,
                                groupByCategory = productState.browserPreferences.groupByCategory,
                                onSortChange = { sortOption ->
                                    productScreenModel.onAction(
                                        ProductAction.UpdateBrowserPreferences(sortOption = sortOption)
                                    )
                                },
                                onGroupByChange = { groupByCategory ->
                                    productScreenModel.onAction(
                                        ProductAction.UpdateBrowserPreferences(
                                            groupByCategory = groupByCategory
                                        )
                                    )
                                },
                                expandedProductIds = productState.expandedProductIds,
                                onToggleExpanded = { productId ->
                                    productScreenModel.onAction(
                                        ProductAction.ToggleProductExpanded(productId)
                                    )
                                },
                                productScreenModel = productScreenModel,
                                onItemClick = onItemSelected,
                                onAdjustPrice = onItemSelected,
                                onFullEdit = onFullEdit,
                                onEditAllVariants = onEditAllVariants,
                                onDeleteItem = onDeleteItem,
                                onDeleteItems = onDeleteItems,
                                onAddService = onAddService,
                                forceServiceOnly = selectedType == InventoryType.SERVICE,
                                hasGrowthAccess = hasGrowthAccess
                            )
                        }
                        else -> {
                            // Unlike the list view, the table gets only the current sortOption,
                            // with no sort or group-by callbacks and no onAddService, so sorting
                            // cannot be changed from here. It is the only view that receives
                            // userScreenModel and authState. Expand toggles go through the same
                            // ToggleProductExpanded action, so expanded rows carry over when
                            // switching between list and table.
                            InventoryTableView(
                                items = items,
                                onItemSelected = onItemSelected,
                                facetFlows = facetFlows,
                                modifier = Modifier.weight(1f),
                                businessType = businessType,
                                expandedProductIds = productState.expandedProductIds,
                                onToggleExpanded = { productId ->
                                    productScreenModel.onAction(
                                        ProductAction.ToggleProductExpanded(productId)
                                    )
                                },
                                productScreenModel = productScreenModel,
                                userScreenModel = userScreenModel,
                                authState = authState,
                                onFullEdit = onFullEdit,
                                onEditAllVariants = onEditAllVariants,
                                onDeleteItem = onDeleteItem,
                                onDeleteItems = onDeleteItems,
                                forceServiceOnly = selectedType == InventoryType.SERVICE,
                                hasGrowthAccess = hasGrowthAccess,
                                sortOption = productState.browserPreferences.sortOption
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A compact rounded chip showing an icon beside a single line of text. Its colours default to the
 * theme's surface variant pair, and callers can override both.
 */
@Composable
fun ExpenseMetaChip(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    contentColor: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // A 999.dp corner radius is far more than half the chip's height, so the ends are drawn as
    // full semicircles and the chip looks like a pill at any label length.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = containerColor
    ) {
        // The padding sets the chip's inner spacing, and spacedBy keeps a fixed 6.dp gap between
        // icon and text.
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description, so accessibility services skip it and read only
            // the label. The icon is tinted with the same contentColor as the text so the two
            // match.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = contentColor
            )
            // A single line with ellipsis keeps every chip the same height. A long label is cut
            // off with "…" instead of wrapping.
            Text(
                text = label,
                color = contentColor,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
