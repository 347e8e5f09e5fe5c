/*
 * Bundles loading flags, order lists, filter and subscription settings, an exchange credit prompt
 * and a pending event into one immutable snapshot implementing UiState, with defaults for a newly
 * created state.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditPromptUi
import com.garmenix.project.ui.utils.UiState

/**
 * As a data class, changes are made by copying it with new values, and equality compares all
 * fields. selectedOrder defaults to a blank OrderDomain rather than null, ordersList and
 * userOrdersList may be null but start empty, and hasAnyOrders and historyWindowDays start null.
 */
data class OrderUiState(
    val loading: Boolean = false,
    val isMutating: Boolean = false,
    val error: String? = null,
    val ordersList: List<OrderDomain>? = emptyList(),
    val hasAnyOrders: Boolean? = null,
    val userOrdersList: List<OrderDomain>? = emptyList(),
    val selectedOrder: OrderDomain = OrderDomain(),
    val showDetailsBottomSheet: Boolean = false,
    val showOrderOption: Boolean = false,
    val todayCompletedOrders: List<OrderDomain> = emptyList(),
    val todayOrders: List<OrderDomain> = emptyList(),
    val thisMonthsTotalSales : Int = 0,
    val orderViewType: String = "GRID",
    val dateFilterMode: DateFilterMode = DateFilterMode.THIS_WEEK,
    val activeUserId: String? = null,
    val isHistoryLimited: Boolean = false,
    val historyWindowDays: Int? = null,
    val isSubscriptionLoaded: Boolean = false,
    val hasExpired: Boolean = false,
    val hasGrowthAccess: Boolean = false,
    val businessStatsById: Map<String, OrderBusinessStatsUi> = emptyMap(),
    val exchangeCreditPrompt: ExchangeCreditPromptUi? = null,
    val isKeepingExchangeCredit: Boolean = false,
    val event: OrderEvent? = null
): UiState
