package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.OrderStatusFilter
import com.garmenix.project.ui.screens.composables.common.FilterChipGroup
import com.garmenix.project.ui.screens.composables.common.FilterChipItem

/**
 * Data-driven status filter selector.
 * Uses the reusable FilterChipGroup with centralized styling.
 */
@Composable
fun OrderStatusSelector(
    statusFilters: List<OrderStatusFilter>,
    selectedFilter: OrderStatusFilter,
    onFilterSelected: (OrderStatusFilter) -> Unit,
    orderStats: Map<String, Int>,
    modifier: Modifier = Modifier
) {
    // Convert OrderStatusFilter to FilterChipItem for universal component
    val filterItems = statusFilters.map { filter ->
        FilterChipItem(
            id = filter.id,
            label = filter.displayName,
            count = orderStats[filter.id] ?: 0,
            selectedColor = getStatusColor(filter.status)
        )
    }

    // Determine selected item ID
    val selectedId = selectedFilter.id

    // Handle selection by mapping back to OrderStatusFilter
    val onFilterChanged = remember(statusFilters, onFilterSelected) {
        { selectedItem: FilterChipItem ->
            val filter = statusFilters.find { it.id == selectedItem.id }
            // Chips are matched back to filters by id, and a chip whose id is not in statusFilters
            // is silently ignored. The remember keys rebuild this lambda whenever the list or the
            // callback changes, so the lookup never searches a stale list.
            if (filter != null) onFilterSelected(filter)
        }
    }

    // Use our universal FilterChipGroup component
    FilterChipGroup(
        items = filterItems,
        selectedId = selectedId,
        onSelect = onFilterChanged,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        scrollable = statusFilters.size > 4, // Auto-scrollable for many filters
        contentPadding = PaddingValues(horizontal = 16.dp)
    )
}

/**
 * Maps OrderStatus to theme-aware colors that respect Material 3 color system
 */
@Composable
private fun getStatusColor(status: OrderStatus?) = when (status) {
    // This is composable only because it reads MaterialTheme. ACTIVE, DRAFT and null follow the
    // theme, while COMPLETED keeps a fixed green in every theme.
    OrderStatus.ACTIVE -> MaterialTheme.colorScheme.primary           // Primary color (dynamic)
    OrderStatus.COMPLETED -> Color(0xFF4CAF50)                        // Green (success)
    OrderStatus.DRAFT -> MaterialTheme.colorScheme.tertiary           // Tertiary color (dynamic)
    // A null status is the filter covering every status, so it shares the primary color with
    // ACTIVE.
    null -> MaterialTheme.colorScheme.primary                         // All statuses
}
