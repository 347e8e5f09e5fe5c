/*
 * Starts the realtime observers for sync health, dashboard customers and orders for the current
 * business. It then requests the user list only when that list is missing or belongs to another
 * business. Nothing runs when the business id is null.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersAction
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthAction
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

/** Starts dashboard observers and fetches users unless they are already loaded for the business. */
fun observeDashboardData(
  businessState: State<BusinessUiState>,
  syncHealthScreenModel: SyncHealthScreenModel,
  dashboardCustomersScreenModel: DashboardCustomersScreenModel,
  orderScreenModel: OrderScreenModel,
  userScreenModel: UserScreenModel,
  userState: State<UserUiState>
) {
  businessState.value.businessId?.let { id ->
    syncHealthScreenModel.onAction(SyncHealthAction.Observe(id))
    dashboardCustomersScreenModel.onAction(DashboardCustomersAction.Observe(id))
    orderScreenModel.onAction(OrderAction.ObserveOrdersRealtime(id))

    // Check if we need to fetch users
    val usersAlreadyLoaded =
      userState.value.usersList.isNotEmpty() &&
        userState.value.currentActiveUser?.businessId == id
    // Users are fetched if the list is empty, if there is no current active user, or if that
    // user's businessId differs from id. For example, if business A's users are loaded and the
    // dashboard opens for business B, the users are fetched again.
    if (!usersAlreadyLoaded) {
      userScreenModel.onAction(UserAction.FetchUsers(id))
    }
  }
}
