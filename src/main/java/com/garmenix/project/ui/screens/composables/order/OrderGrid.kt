/*
 * Shows orders grouped by date category in a lazy vertical grid, with a full-width header before
 * each group and a pinned copy of the current group's header floating over the top of the grid. A
 * flat list of GridEntry rows mirrors the grid's item order, one header followed by its orders for
 * each category. Grid indices read from gridState are looked up in that list to find the category
 * at the top of the viewport. Derived states use the scroll position and layout info to set the
 * pinned header's label, upward offset and alpha. The alpha is then smoothed by a short animation.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.orders.models.ScreenType

/**
 * One slot of the mirror list: key equals the grid item key and isHeader marks header slots, so
 * the index of a visible grid item maps back to its category.
 */
private data class GridEntry(val key: String, val dateCategory: String?, val isHeader: Boolean)

@Composable
fun OrderGrid(
    orders: Map<String, List<OrderDomain>>?,
    screenType: ScreenType,
    onOrderDelete: (String) -> Unit,
    onDetailsClick: (Boolean) -> Unit,
    state: OrderUiState,
    selectOrder: (OrderDomain) -> Unit,
    continueWithOrder: (OrderDomain) -> Unit,
    selectCustomer: (String) -> Unit,
    navigator: Navigator,
    canDeleteOrders: Boolean,
    gridState: LazyGridState = rememberLazyGridState(),
) {
    /**
     * Column count grows with screen width, so one grid row can hold up to four cards. Headers
     * still take a whole row through their full-line span.
     */
    val columns = when (screenType) {
        ScreenType.COMPACT -> GridCells.Fixed(1)
        ScreenType.MEDIUM -> GridCells.Fixed(2)
        ScreenType.EXPANDED -> GridCells.Fixed(4)
    }
    val spacing = when (screenType) {
        ScreenType.COMPACT -> 12.dp
        ScreenType.MEDIUM -> 14.dp
        ScreenType.EXPANDED -> 16.dp
    }
    val horizontalPadding = when (screenType) {
        ScreenType.COMPACT -> 8.dp
        ScreenType.MEDIUM -> 12.dp
        ScreenType.EXPANDED -> 16.dp
    }
    val density = LocalDensity.current

    // Re-compute pinned items whenever orders change
    val pinnedItems = remember(orders) {
        buildList {
            // Walks the map in the same order as the grid builder below, so index N here is grid
            // item N. A null orders map gives an empty list and no pinned header.
            orders?.forEach { (dateCategory, categoryOrders) ->
                add(GridEntry("header_${dateCategory ?: "-"}", dateCategory, isHeader = true))
                categoryOrders.forEach { order ->
                    add(GridEntry(order.orderId, dateCategory, isHeader = false))
                }
            }
        }
    }

    // Derived state: which date-category header is currently at the top of the viewport?
    val topCategoryLabel by remember(gridState, pinnedItems) {
        derivedStateOf {
            // In a multi-column grid this is the index of the first visible item, not a row
            // number, which matches the flat indexing of pinnedItems.
            val firstIndex = gridState.firstVisibleItemIndex
            val firstItem = pinnedItems.getOrNull(firstIndex)
            // For example, with a header at 0, three orders at 1–3 and the next header at 4, index
            // 2 gives the first category. An index past the list end falls back to the first
            // entry's category.
            firstItem?.dateCategory ?: pinnedItems.firstOrNull()?.dateCategory
        }
    }

    // How many px to shift the pinned header upward while the next category header is
    // scrolling into the slot from below
    val pinnedHeaderOffsetPx by remember(gridState, pinnedItems, density) {
        derivedStateOf {
            val layoutInfo = gridState.layoutInfo
            // A fixed 40.dp threshold, not the measured header height, decides when the incoming
            // header starts pushing the pinned one.
            val headerHeightPx = with(density) { 40.dp.toPx() }

            // Finds the first visible header that is not itself the top item, that is, the next
            // category coming up beneath the pinned header.
            val nextHeaderInfo = layoutInfo.visibleItemsInfo
                .firstOrNull { item ->
                    pinnedItems.getOrNull(item.index)?.isHeader == true &&
                            item.index != gridState.firstVisibleItemIndex
                }

            if (nextHeaderInfo != null) {
                val distanceToNext = nextHeaderInfo.offset.y.toFloat()
                // Worked case at density 1: the next header at y=25 gives 25−40 = −15, so the
                // pinned header moves up 15px. At y≥40 it stays put.
                if (distanceToNext < headerHeightPx) {
                    distanceToNext - headerHeightPx  // negative = scrolls upward
                } else 0f
            } else 0f
        }
    }

    /**
     * Uses the same next-header detection as the offset. Alpha falls from 1 toward 0 as the next
     * header nears the top. At y=25 it is 25/40 = 0.625, and a negative y is clamped to 0.
     */
    val pinnedHeaderAlpha by remember(gridState, pinnedItems, density) {
        derivedStateOf {
            val layoutInfo = gridState.layoutInfo
            val headerHeightPx = with(density) { 40.dp.toPx() }

            val nextHeaderInfo = layoutInfo.visibleItemsInfo
                .firstOrNull { item ->
                    pinnedItems.getOrNull(item.index)?.isHeader == true &&
                            item.index != gridState.firstVisibleItemIndex
                }

            if (nextHeaderInfo != null) {
                val distanceToNext = nextHeaderInfo.offset.y.toFloat()
                if (distanceToNext < headerHeightPx) {
                    (distanceToNext / headerHeightPx).coerceIn(0f, 1f)
                } else 1f
            } else 1f
        }
    }

    /**
     * Only the alpha is animated, over 150 ms. The offset is applied directly, so the slide
     * follows the scroll without lag.
     */
    val animatedAlpha by animateFloatAsState(
        targetValue = pinnedHeaderAlpha,
        animationSpec = tween(
            durationMillis = 150,
            easing = FastOutSlowInEasing
        ),
        label = "gridStickyAlpha"
    )

    /**
     * A Box stacks the pinned header over the grid's top-left corner instead of placing them one
     * after the other.
     */
    Box(contentAlignment = Alignment.TopStart) {
        // Providing null as the overscroll factory turns off the overscroll effect for the grid
        // inside this scope.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            LazyVerticalGrid(
                columns = columns,
                state = gridState,
                contentPadding = PaddingValues(
                    start = horizontalPadding,
                    top = 8.dp,
                    end = horizontalPadding,
                    bottom = 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(spacing),
                horizontalArrangement = Arrangement.spacedBy(spacing)
            ) {
                // This order must stay in step with pinnedItems, or the index lookups above would
                // report the wrong category.
                orders?.forEach { (dateCategory, categoryOrders) ->

                    // Full-span category header rendered inside the scrollable grid
                    item(
                        key = "header_${dateCategory ?: "-"}",
                        span = { GridItemSpan(maxLineSpan) }
                    ) {
                        // A null category shows "Unknown Date" in the grid. The pinned header gets
                        // a null label there and is not drawn.
                        DateCategoryHeader(dateCategory ?: "Unknown Date")
                    }

                    // Order cards for this category
                    items(
                        items = categoryOrders,
                        key = { it.orderId }
                    ) { order ->
                        OrderCard(
                            order = order,
                            screenType = screenType,
                            onDeleteClick = { onOrderDelete(order.orderId) },
                            onDetailsClick = onDetailsClick,
                            selectOrder = selectOrder,
                            continueWithOrder = continueWithOrder,
                            selectCustomer = selectCustomer,
                            navigator = navigator,
                            canDeleteOrders = canDeleteOrders
                        )
                    }
                }
            }
        }

        // Pinned header – floats above the grid, slides out as next category arrives
        topCategoryLabel?.let { label ->
            DateCategoryHeader(
                category = label,
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = with(density) { pinnedHeaderOffsetPx.toDp() })
                    // Fade out the header as the next one is pushing up
                    .alpha(animatedAlpha)
                    // Opaque background so cards scrolling underneath don't bleed through
                    .background(MaterialTheme.colorScheme.background)
                    .zIndex(1f)
            )
        }
    }
}

/** The date group label above a run of order cards, such as "Today". */
@Composable
private fun DateCategoryHeader(category: String, modifier: Modifier = Modifier) {
    // Padding is added after the caller's modifier, so the pinned header's background also fills
    // the padded area.
    Text(
        text = category,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier.padding(vertical = 8.dp),
    )
}
