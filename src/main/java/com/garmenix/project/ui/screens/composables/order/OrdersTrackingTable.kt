/*
 * Renders a sortable table of orders inside a vertically scrolling LazyColumn, with a header row
 * pinned at the top and cells that scroll sideways. The sort column and direction live in two
 * MutableState holders created in OrdersTrackingTable. OrdersHeaderRow writes them on header
 * clicks, and a derivedStateOf re-runs sortOrders whenever they or the inputs change. The
 * available width picks a TableScreenType, which columnWidths turns into a ColWidths shared by the
 * header and every row. One ScrollState is also handed to the header and to each row, and any sort
 * change scrolls the list back to the first item.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.BoxWithConstraints

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.composables.common.TableScreenType
import com.garmenix.project.ui.screens.composables.order.models.ColWidths
import com.garmenix.project.ui.screens.composables.order.models.SortColumn

/**
 * Holds the table state. orders and userMap come from the caller, and listState defaults to one
 * remembered here, so passing a hoisted state lets the caller keep or drive the vertical position.
 * selectOrder and onDetailsClick are only forwarded to each row.
 */
@Composable
fun OrdersTrackingTable(
    orders: List<OrderDomain>,
    userMap: Map<String, String> = emptyMap(),
    modifier: Modifier = Modifier,
    onDetailsClick: (Boolean) -> Unit,
    selectOrder: (OrderDomain) -> Unit,

    listState: LazyListState = rememberLazyListState()
) {
    // The initial sort is Date/Time descending (sortAscending false), which is the same direction
    // the Date/Time header picks when it is first selected.
    val sortColumn = remember { mutableStateOf(SortColumn.DATE_TIME) }
    val sortAscending = remember { mutableStateOf(false) }

    // remember is keyed on orders and userMap, so a new list or a new cashier map rebuilds the
    // derived state. derivedStateOf reads both sort states, so a header click re-sorts without
    // that rebuild. userMap is a key because Cashier sorting looks names up in it.
    val sortedOrders by remember(orders, userMap) {
        derivedStateOf {
            sortOrders(orders, sortColumn.value, sortAscending.value, userMap)
        }
    }

    // Created once here, above the LazyColumn, so the header and every row receive the same
    // instance instead of each item owning its own horizontal offset.
    val scrollState = rememberScrollState()

    // Jump back to the top whenever the sort changes
    LaunchedEffect(sortColumn.value, sortAscending.value) {
        // The effect also runs once on first composition. The index check skips the animation when
        // the list is already at the top, for example on first load or after a sort change made
        // without scrolling.
        if (listState.firstVisibleItemIndex > 0) {
            listState.animateScrollToItem(0)
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Breakpoints are exclusive upper bounds: 599dp is COMPACT, exactly 600dp is MEDIUM, and
        // 1200dp or wider is EXPANDED.
        val screenType = when {
            maxWidth < 600.dp -> TableScreenType.COMPACT
            maxWidth < 1200.dp -> TableScreenType.MEDIUM
            else -> TableScreenType.EXPANDED
        }

        // Recomputed whenever maxWidth crosses a breakpoint. The same ColWidths goes to the
        // header, the empty-list message and every row.
        val col = columnWidths(screenType)

        Surface(modifier = Modifier.fillMaxSize()) {

            // Providing null removes the overscroll effect for the LazyColumn and for the header's
            // horizontalScroll nested inside it.
            CompositionLocalProvider(LocalOverscrollFactory provides null) {

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {

                    // stickyHeader keeps the header pinned while rows scroll vertically, and its
                    // surfaceVariant background covers rows passing beneath it.
                    stickyHeader {

                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            tonalElevation = 2.dp
                        ) {

                            OrdersHeaderRow(
                                scrollState = scrollState,
                                col = col,
                                sortColumn = sortColumn,
                                sortAscending = sortAscending
                            )
                        }
                    }

                    // With no orders, the header still shows, followed by a single message item
                    // and no footer. The message padding is twice col.pad, for example 24dp on
                    // COMPACT.
                    if (sortedOrders.isEmpty()) {

                        item {

                            Text(
                                text = "No Orders Available",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(col.pad * 2),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Center
                            )
                        }

                    } else {

                        // orderId is the item key, so keys must be unique within the list, because
                        // LazyColumn throws on a duplicate key. The key also keeps each item's
                        // state with its order when a re-sort moves it. index is the position
                        // after sorting, and the OrdersTrackingRowContent call yields a function
                        // that the trailing () invokes at once.
                        itemsIndexed(
                            items = sortedOrders,
                            key = { _, order -> order.orderId }
                        ) { index, order ->

                            OrdersTrackingRowContent(
                                index = index,
                                order = order,
                                scrollState = scrollState,
                                col = col,
                                selectOrder = selectOrder,
                                onDetailsClick = onDetailsClick,
                                userMap = userMap
                            )()
                        }

                        // Footer
                        item(key = "footer") {

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 24.dp),
                                contentAlignment = Alignment.Center
                            ) {

                                // The text pluralises on the count: 1 gives "Showing 1 order" and
                                // 3 gives "Showing 3 orders". The count is the sorted list size,
                                // which equals orders.size because sorting never drops entries.
                                Text(
                                    text = "Showing ${sortedOrders.size} order${if (sortedOrders.size == 1) "" else "s"}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one clickable header cell of fixed width. Only the active column's arrow reflects the
 * direction; inactive columns show a faint down arrow.
 */
@Composable
private fun SortableHeader(
    text: String,
    width: Dp,
    isSorted: Boolean,
    ascending: Boolean,
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .width(width)
            .clickable(onClick = onClick),

        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The label is limited to one clipped line, so a long label cannot wrap and make the
        // header taller.
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.W700,
            overflow = TextOverflow.Clip,
            maxLines = 1
        )

        // The up arrow appears only for the active column in ascending order. Active-descending
        // and every inactive column show the down arrow, so tint, not shape, tells active from
        // inactive.
        Icon(
            imageVector =
                if (isSorted && ascending)
                    Icons.Filled.KeyboardArrowUp
                else
                    Icons.Filled.KeyboardArrowDown,

            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint =
                if (isSorted)
                    MaterialTheme.colorScheme.onSurface
                else
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
        )
    }
}

/**
 * Header widths and gaps come from col, the same ColWidths handed to each row. Every click handler
 * follows one rule: clicking the active column flips the direction, and clicking another column
 * selects it with a preset first direction.
 */
@Composable
private fun OrdersHeaderRow(
    scrollState: ScrollState,
    col: ColWidths,
    sortColumn: MutableState<SortColumn>,
    sortAscending: MutableState<Boolean>
) {

    // horizontalScroll is applied before padding, so the padding sits inside the scrolled content
    // and moves with it, the same amount on each side.
    Row(
        modifier = Modifier
            .horizontalScroll(scrollState)
            .padding(
                horizontal = col.pad,
                vertical = col.pad / 2
            ),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The # column has no sort handler. The index it heads is the row position after sorting.
        Text(
            text = "#",
            modifier = Modifier.width(col.index),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Order ID",
            col.orderId,
            sortColumn.value == SortColumn.ORDER_ID,
            sortAscending.value
        ) {
            // For example, with Order ID active and descending, a click makes it ascending. From
            // any other column, a click selects Order ID descending.
            if (sortColumn.value == SortColumn.ORDER_ID)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.ORDER_ID
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Items",
            col.items,
            sortColumn.value == SortColumn.ITEMS,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.ITEMS)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.ITEMS
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Qty",
            col.qty,
            sortColumn.value == SortColumn.QTY,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.QTY)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.QTY
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Cash",
            col.cash,
            sortColumn.value == SortColumn.CASH,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.CASH)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.CASH
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "M-Pesa",
            col.mpesa,
            sortColumn.value == SortColumn.MPESA,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.MPESA)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.MPESA
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Total",
            col.total,
            sortColumn.value == SortColumn.TOTAL,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.TOTAL)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.TOTAL
                sortAscending.value = false
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Cashier",
            col.cashier,
            sortColumn.value == SortColumn.CASHIER,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.CASHIER)
                sortAscending.value = !sortAscending.value
            else {
                // Cashier and Status start ascending on first selection, unlike the other sortable
                // columns, which start descending.
                sortColumn.value = SortColumn.CASHIER
                sortAscending.value = true
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Status",
            col.status,
            sortColumn.value == SortColumn.STATUS,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.STATUS)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.STATUS
                sortAscending.value = true
            }
        }

        Spacer(Modifier.width(col.gap))

        SortableHeader(
            "Date/Time",
            col.dateTime,
            sortColumn.value == SortColumn.DATE_TIME,
            sortAscending.value
        ) {
            if (sortColumn.value == SortColumn.DATE_TIME)
                sortAscending.value = !sortAscending.value
            else {
                sortColumn.value = SortColumn.DATE_TIME
                sortAscending.value = false
            }
        }
    }
}

/**
 * Sorts by a key that may be null. Under the standard compareValues ordering, a null key sorts
 * before every value when ascending and after every value when descending. Both branches are
 * stable, so orders with equal keys keep their incoming order.
 */
private fun <R : Comparable<R>> List<OrderDomain>.sortedByDirection(
    ascending: Boolean,
    selector: (OrderDomain) -> R?
): List<OrderDomain> = if (ascending) sortedBy(selector) else sortedByDescending(selector)

/**
 * Sorts with a full comparator, reversing it for descending. sortedWith is stable, so ties keep
 * their incoming order in either direction.
 */
private fun List<OrderDomain>.sortedWithDirection(
    ascending: Boolean,
    comparator: Comparator<OrderDomain>
): List<OrderDomain> = sortedWith(if (ascending) comparator else comparator.reversed())

/**
 * Returns a new list and leaves orders unchanged. Columns with a plain key go through
 * sortedByDirection, and the rest use comparator classes through sortedWithDirection.
 */
private fun sortOrders(
    orders: List<OrderDomain>,
    column: SortColumn,
    ascending: Boolean,
    userMap: Map<String, String>
): List<OrderDomain> = when (column) {
    SortColumn.ORDER_ID -> orders.sortedByDirection(ascending) { it.orderId }
    SortColumn.ITEMS -> orders.sortedWithDirection(ascending, ItemCountComparator())
    SortColumn.QTY -> orders.sortedWithDirection(ascending, ItemQuantityComparator())
    SortColumn.CASH -> orders.sortedWithDirection(ascending, CashPaidComparator())
    SortColumn.MPESA -> orders.sortedWithDirection(ascending, MpesaPaidComparator())
    SortColumn.TOTAL -> orders.sortedWithDirection(ascending, PaidOrTotalComparator())
    // Sorts by the cashier name looked up from userId, not by the id itself. An order whose userId
    // is missing from userMap gets a null key and sorts first when ascending.
    SortColumn.CASHIER -> orders.sortedByDirection(ascending) { userMap[it.userId] }
    SortColumn.STATUS -> orders.sortedByDirection(ascending) { it.status }
    SortColumn.DATE_TIME -> orders.sortedWithDirection(ascending, UpdatedAtComparator())
}

/**
 * Maps each screen class to fixed column widths, gap and padding, all of which grow with the
 * class. Adding the ten columns, nine gaps and padding on both sides gives about 966dp for
 * COMPACT, 1178dp for MEDIUM and 1428dp for EXPANDED. Each total is wider than its smallest
 * screen, so the cells need horizontal scrolling.
 */
private fun columnWidths(type: TableScreenType): ColWidths = when (type) {
    TableScreenType.COMPACT -> ColWidths(
        index = 32.dp,
        orderId = 96.dp,
        items = 130.dp,
        qty = 52.dp,
        cash = 76.dp,
        mpesa = 76.dp,
        total = 76.dp,
        cashier = 96.dp,
        status = 96.dp,
        dateTime = 104.dp,
        gap = 12.dp,
        pad = 12.dp
    )

    TableScreenType.MEDIUM -> ColWidths(
        index = 36.dp,
        orderId = 120.dp,
        items = 170.dp,
        qty = 60.dp,
        cash = 88.dp,
        mpesa = 88.dp,
        total = 88.dp,
        cashier = 112.dp,
        status = 108.dp,
        dateTime = 132.dp,
        gap = 16.dp,
        pad = 16.dp
    )

    TableScreenType.EXPANDED -> ColWidths(
        index = 40.dp,
        orderId = 148.dp,
        items = 220.dp,
        qty = 72.dp,
        cash = 108.dp,
        mpesa = 108.dp,
        total = 108.dp,
        cashier = 136.dp,
        status = 120.dp,
        dateTime = 148.dp,
        gap = 20.dp,
        pad = 20.dp
    )
}
