/*
 * Builds the orders screen: it gathers the permission flags, local filter and dialog state, and
 * the derived order lists, then lays out a Scaffold whose body changes with loading and emptiness.
 * Orders come from orderState and are filtered locally by date mode, selected or custom dates,
 * status filter and search text. That filtered list feeds the grouped view and the stats. Deletes,
 * returns and detail views go through a PIN dialog: callers first set pinAction and, for deletes,
 * pendingOrder, then raise showPinDialog. The outcome is sent back as OrderAction or
 * OrderReturnAction. A history upgrade sheet and a custom date-range picker are drawn as overlays
 * driven by local state.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatusFilter
import com.garmenix.project.domain.models.supabase.PinAction
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.utils.CsvExporter
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.helpers.LoadingIndicator
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.PeriodRangePickerDialog
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.order.utils.computeOrderStats
import com.garmenix.project.ui.screens.composables.order.utils.filterOrdersByDateAndStatus
import com.garmenix.project.ui.screens.composables.order.utils.toViewType
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.orders.categorizeOrderDate
import com.garmenix.project.ui.screens.orders.models.ScreenType
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import kotlinx.datetime.LocalDate

/**
 * Screen-level composable; it holds no order data itself and sends every change to the order list
 * through onAction. Only search, filter, date and dialog state live here.
 */
@Composable
fun OrderContent(
    orderState: OrderUiState,
    onAction: (OrderAction) -> Unit,
    userScreenModel: UserScreenModel,
    userState: UserUiState,
    navigator: Navigator,
    businessId: String?,
    businessType: BusinessType?,
    authState: AuthenticationUiState,
    externalSnackbarHostState: SnackbarHostState? = null,
    catalogScreenModel: CatalogScreenModel,
    activeBusiness: BusinessDomain? = null,
    onUpgradeHistoryClick: (tierName: String) -> Unit = {},
    returnState: OrderReturnUiState = OrderReturnUiState(),
    onReturnAction: (OrderReturnAction) -> Unit = {},
    returnSnackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    // ========== ACCESS CONTROL ==========
    val accessManager = remember { AccessManagerUseCase() }
    // Returning items is allowed when the role may do either the refund action or the sales-return
    // action. With no role loaded, the flag is false.
    val canReturnItems = userState.userRole?.let { role ->
        accessManager.canPerformAction(role, AccessAction.ORDERS_REFUND) ||
            accessManager.canPerformAction(role, AccessAction.SALES_RETURN_ITEMS)
    } ?: false
    val usersList = userState.usersList
    // Lookup of user id to display name, rebuilt only when usersList changes. If two users share
    // an id, associate keeps the later one.
    val userMap = remember(usersList) {
        usersList.associate { it.userId to it.displayName }
    }
    // Same pattern as canReturnItems: a missing role means deletes are not allowed.
    val canDeleteOrders = userState.userRole?.let {
        accessManager.canPerformAction(it, AccessAction.ORDERS_DELETE)
    } ?: false

    // ========== LOCAL STATE ==========
    val statusFilters = remember { OrderStatusFilter.getDefaultFilters() }
    // The first of the default status filters is the one selected at start.
    var activeFilter by remember { mutableStateOf(statusFilters.first()) }
    var searchQuery by remember { mutableStateOf("") }
    // Collapsing the search field also clears searchQuery (see the top bar callback), so a hidden
    // query never keeps filtering the list.
    var searchExpanded by remember { mutableStateOf(false) }
    // Date filters start unset
    var selectedDate by remember { mutableStateOf<LocalDate?>(null) }
    var showDatePicker by remember { mutableStateOf(false) }
    // The custom range is written only by the date picker's confirm callback below. It is read
    // when the date filter mode calls for a custom range.
    var customStartDate by remember { mutableStateOf<LocalDate?>(null) }
    var customEndDate by remember { mutableStateOf<LocalDate?>(null) }
    // Set when the user reaches a date outside the plan's history window; drives the history
    // upgrade sheet.
    var lockedHistoryDate by remember { mutableStateOf<LocalDate?>(null) }
    // PIN flow state: pinAction decides what runs after a successful PIN, and pendingOrder holds
    // the order awaiting deletion. Both must be set before showPinDialog is raised.
    var showPinDialog by remember { mutableStateOf(false) }
    var pinAction by remember { mutableStateOf(PinAction.VIEW_DETAILS) }
    var pendingOrder by remember { mutableStateOf<OrderDomain?>(null) }
    // Opens the platform save dialog for the CSV bytes; its completion callback does nothing here.
    val csvSaverLauncher = rememberFileSaverLauncher { }

    // Snackbar host state — use external if provided, otherwise create internal
    val snackbarHostState = externalSnackbarHostState ?: remember { SnackbarHostState() }

    // ========== DERIVED STATE ==========
    val viewType = orderState.orderViewType.toViewType()
    // Keyed on businessId, so observation starts once a businessId is known and restarts when it
    // changes.
    LaunchedEffect(businessId) {
        // With a null businessId nothing is observed until one arrives.
        businessId?.let { onAction(OrderAction.ObserveOrdersRealtime(businessId = it)) }
    }

    // Separate scroll states for the grid, list and table views
    val gridState = rememberLazyGridState()
    // Each view keeps its own scroll state, so switching between grid, list and table returns each
    // one to where it was.
    val listViewState = rememberLazyListState()
    val tableViewState = rememberLazyListState()

    // Pre-compute filtered orders — remember avoids recomputation on recompositions triggered by
    // showPinDialog, showDetailsBottomSheet, gridState, and other local-only state changes
    val dateFilterMode = orderState.dateFilterMode
    // The remember keys cover every filter input, so any change to a date, filter, query or the
    // source list rebuilds the derived state. The result can be null, which the code below handles
    // with safe calls.
    val filteredOrders by remember(
        dateFilterMode, selectedDate, customStartDate, customEndDate, 
        activeFilter, orderState.ordersList, searchQuery
    ) {
        derivedStateOf {
            filterOrdersByDateAndStatus(
                orders = orderState.ordersList,
                dateFilterMode = dateFilterMode,
                selectedDate = selectedDate,
                customStartDate = customStartDate,
                customEndDate = customEndDate,
                activeFilter = activeFilter,
                searchQuery = searchQuery
            )
        }
    }

    
    // Filtered orders placed by the current active user
    val currentUserOrders = userState.currentActiveUser?.let { currentUser ->
        filteredOrders?.filter { order -> order.userId == currentUser.userId }
    }
    
    // Group filtered orders by date category
    val groupedOrders by remember(filteredOrders) {
        derivedStateOf {
            filteredOrders?.groupBy { order ->
                order.updatedAt?.let { categorizeOrderDate(it) } ?: "Unknown Date"
            }
        }
    }
    
    // Order stats over filteredOrders, recomputed whenever the filtered list is rebuilt
    val orderStats by remember(filteredOrders) {
        // Stats follow the filtered list, so totals match what the user is currently looking at
        // rather than all loaded orders.
        derivedStateOf { computeOrderStats(filteredOrders) }
    }

    // ========== LAYOUT CONFIGURATION ==========
    // Screen size class from the available width
    BoxWithConstraints {
        // Width buckets: 600dp or less is COMPACT, up to 1200dp is MEDIUM, anything wider is
        // EXPANDED. For example, 700dp gives MEDIUM and 1300dp gives EXPANDED.
        val screenType = when {
            maxWidth <= 600.dp -> ScreenType.COMPACT
            maxWidth <= 1200.dp -> ScreenType.MEDIUM
            else -> ScreenType.EXPANDED
        }
        // This flag is separate from screenType: at 900dp the screen is MEDIUM yet uses the
        // expanded layout. Search then moves inline into the body and the top bar hides its own
        // search field.
        val useExpandedLayout = maxWidth >= 840.dp
        
        Scaffold(
            topBar = {
                OrderContentTopBar(
                    dateFilterMode = dateFilterMode,
                    selectedDate = selectedDate,
                    customStartDate = customStartDate,
                    customEndDate = customEndDate,
                    showOrderOption = orderState.showOrderOption,
                    onToggleOrderOption = { onAction(OrderAction.ToggleShowOrderOption(it)) },
                    onDateFilterModeSelected = { onAction(OrderAction.UpdateDateFilterMode(it)) },
                    onCustomRangeSelected = { showDatePicker = true },
                    showSearch = !useExpandedLayout,
                    searchQuery = searchQuery,
                    onSearchQueryChange = { searchQuery = it },
                    searchExpanded = searchExpanded,
                    onSearchExpandedChange = { expanded ->
                        searchExpanded = expanded
                        if (!expanded) {
                            // Clearing on collapse keeps filteredOrders from staying narrowed by
                            // text the user can no longer see.
                            searchQuery = ""
                        }
                    },
                    onExportClick = {
                        // CSV export requires Growth access.
                        if (!orderState.hasGrowthAccess) {
                            // Without Growth access, the upgrade prompt is opened with the tier
                            // name "Growth" instead of exporting.
                            onUpgradeHistoryClick("Growth")
                        } else {
                            // The export uses the full loaded ordersList, not filteredOrders, so
                            // the active filters do not limit the CSV. An empty or null list
                            // exports nothing.
                            val orders = orderState.ordersList.orEmpty()
                            if (orders.isNotEmpty()) {
                                csvSaverLauncher.launch(
                                    bytes = CsvExporter.ordersAsCsv(orders),
                                    baseName = "orders-export",
                                    extension = "csv"
                                )
                            }
                        }
                    }
                )
            },
            snackbarHost = { OraSnackbarHost(hostState = snackbarHostState) }
        ) { padding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.TopStart,
            ) {
                // Branch order matters: while orders or the subscription are still loading, the
                // spinner wins over the empty state.
                when {
                    orderState.loading || !orderState.isSubscriptionLoaded -> {
                        LoadingIndicator()
                    }

                    // An empty list only shows the empty state when history is not limited.
                    // Otherwise the body still renders so the user can reach locked dates and be
                    // offered the history upgrade.
                    orderState.ordersList.isNullOrEmpty() && !orderState.isHistoryLimited -> {
                        EmptyOrderState()
                    }

                    else -> {
                        OrderContentBody(
                            orderState = orderState,
                            onAction = onAction,
                            screenType = screenType,
                            viewType = viewType,
                            gridState = gridState,
                            listViewState = listViewState,
                            tableViewState = tableViewState,
                            selectedDate = selectedDate,
                            onDateSelected = { selectedDate = it },
                            onLockedDateClick = { lockedHistoryDate = it },
                            statusFilters = statusFilters,
                            activeFilter = activeFilter,
                            onFilterSelected = { activeFilter = it },
                            inlineSearch = useExpandedLayout,
                            searchQuery = searchQuery,
                            onSearchQueryChange = { searchQuery = it },
                            orderStats = orderStats,
                            filteredOrders = filteredOrders,
                            groupedOrders = groupedOrders,
                            userMap = userMap,
                            canDeleteOrders = canDeleteOrders,
                            navigator = navigator,
                            catalogScreenModel = catalogScreenModel,
                            onOrderPendingDelete = { order ->
                                pendingOrder = order
                                pinAction = PinAction.DELETE_ORDER
                                showPinDialog = true
                            },
                        )
                    }
                }
            }
        }

        // ========== PIN VERIFICATION DIALOG ==========
        if (showPinDialog && userState.currentActiveUser != null) {
            // No keys are needed because the lambda only writes local state setters.
            val onPinDismiss = remember { { showPinDialog = false; pendingOrder = null } }
            // pinAction and pendingOrder are read when the lambda runs, not when it is created, so
            // the latest request decides the outcome. If verification fails, nothing changes and
            // the dialog stays open.
            val onPinVerified = remember(onAction, businessId, onReturnAction) {
                { isVerified: Boolean ->
                    if (isVerified) {
                        showPinDialog = false
                        when (pinAction) {
                            // VIEW_DETAILS opens the details sheet only after the PIN is accepted.
                            PinAction.VIEW_DETAILS -> onAction(OrderAction.ToggleDetailsBottomSheet(true))
                            PinAction.DELETE_ORDER -> {
                                pendingOrder?.let { order ->
                                    if (businessId != null) {
                                        // The delete is only sent when businessId is known.
                                        // pendingOrder is cleared either way, so a null businessId
                                        // silently drops the request.
                                        onAction(OrderAction.DeleteOrder(order.orderId, businessId))
                                    }
                                }
                                pendingOrder = null
                            }
                            // RETURN_ITEMS needs no pending order; it just opens the return form.
                            PinAction.RETURN_ITEMS -> onReturnAction(OrderReturnAction.OpenForm)
                        }
                    }
                }
            }
            // The dialog appears only while a current active user exists, even if showPinDialog is
            // true.
            PinVerificationDialog(
                onDismiss = onPinDismiss,
                onPinVerified = onPinVerified,
                userState = userState,
                onUserAction = userScreenModel::onAction,
                user = userState.currentActiveUser,
                authState = authState
            )
        }

        // ========== ORDER DETAILS BOTTOM SHEET ==========
        if (orderState.showDetailsBottomSheet) {
            val onToggleSheet = remember(onAction) { { onAction(OrderAction.ToggleDetailsBottomSheet(false)) } }
            // Deleting from the sheet closes the sheet first, then routes through the same PIN
            // path as list deletes, with DELETE_ORDER as the action.
            val onDeleteOrder = remember(onAction) {
                { order: OrderDomain ->
                    onAction(OrderAction.ToggleDetailsBottomSheet(false))
                    pendingOrder = order
                    pinAction = PinAction.DELETE_ORDER
                    showPinDialog = true
                }
            }
            // Unlike deletes, requesting a return sets no pendingOrder. The return flow relies on
            // returnState for the order instead.
            val onReturnItems = remember { { pinAction = PinAction.RETURN_ITEMS; showPinDialog = true } }
            val onOpenOrder = remember(onAction) { { orderId: String -> onAction(OrderAction.OpenOrder(orderId)) } }
            OrderDetailsBottomSheetHost(
                orderState = orderState,
                userState = userState,
                businessType = businessType,
                activeBusiness = activeBusiness,
                catalogScreenModel = catalogScreenModel,
                canDeleteOrders = canDeleteOrders,
                onDismiss = onToggleSheet,
                onDeleteRequested = onDeleteOrder,
                returnState = returnState,
                canReturnItems = canReturnItems,
                onReturnAction = onReturnAction,
                onReturnRequested = onReturnItems,
                onOpenOrder = onOpenOrder,
                returnSnackbarHostState = returnSnackbarHostState,
                onUpgradeClick = onUpgradeHistoryClick,
            )
        }

        // ========== HISTORY UPGRADE SHEET ==========
        // Shown when the user reaches a date outside the plan's history window.
        lockedHistoryDate?.let { date ->
            val upgrade = historyUpgradeTarget(orderState.historyWindowDays)
            // When historyUpgradeTarget returns null, no higher plan exists. Resetting
            // lockedHistoryDate removes the sheet on the next composition instead of showing it
            // without a target.
            if (upgrade == null) {
                lockedHistoryDate = null // no upgrade target — close the sheet
            } else {
                HistoryUpgradeSheet(
                    date = date,
                    historyWindowDays = orderState.historyWindowDays,
                    target = upgrade,
                    onUpgrade = remember(onUpgradeHistoryClick, upgrade) {
                        { onUpgradeHistoryClick(upgrade.tierName) }
                    },
                    onDismiss = remember { { lockedHistoryDate = null } },
                )
            }
        }

        // ========== DATE PICKER DIALOG ==========
        if (showDatePicker) {
            // today is fixed for as long as the dialog stays open, so the cutoff and the end-date
            // cap use one consistent day.
            val today = remember { PeriodResolver.today() }
            // A previous range is pre-selected only when both ends were set; otherwise the picker
            // opens with no selection.
            val initialSelection = customStartDate?.let { start ->
                customEndDate?.let { end -> PeriodSelection.Custom(start, end) }
            }
            // Earliest selectable day follows the plan's history window.
            val minSelectableDate = historyCutoff(today, orderState.historyWindowDays)
            val onRangeSelected = remember(today) {
                { selection: PeriodSelection ->
                    val (start, end) = PeriodResolver.range(selection, today)
                    customStartDate = start
                    // Cap the end date at today.
                    customEndDate = minOf(end, today)
                    showDatePicker = false
                }
            }
            val onDatePickerDismiss = remember { { showDatePicker = false } }
            // Confirming writes the custom dates and closes the picker; dismissing only closes it
            // and keeps the earlier range.
            PeriodRangePickerDialog(
                initialSelection = initialSelection,
                today = today,
                cutoff = minSelectableDate,
                onConfirm = onRangeSelected,
                onDismiss = onDatePickerDismiss,
            )
        }
    }
}
