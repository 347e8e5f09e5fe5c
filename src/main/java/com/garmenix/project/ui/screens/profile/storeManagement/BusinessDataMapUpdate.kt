/*
 * Builds the figures shown on each business card (staff count, monthly sales, all-time sales and
 * today's order count) from the business, order and user states, and writes them into a map keyed
 * by business id.
 */
package com.garmenix.project.ui.screens.profile.storeManagement

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.screens.user.UserUiState

private fun updateBusinessDataMap(
    businessState: State<BusinessUiState>,
    orderState: State<OrderUiState>,
    userState: State<UserUiState>,
    businessDataMap: MutableState<Map<String, BusinessCardData>>
) {
    val businesses = businessState.value.businesses
    // With no businesses loaded the previous map is left untouched rather than cleared.
    if (businesses.isNotEmpty()) {
        val updatedBusinessDataMap = businesses.associate { business ->
            val stats = orderState.value.businessStatsById[business.businessId]
            // A business with three users whose businessId matches it gets a staff count of 3; a
            // business with no entry in businessStatsById gets zero for all three sales and order
            // figures.
            val staffCount = userState.value.usersList
                .count { it.businessId == business.businessId }
            business.businessId to BusinessCardData(
                staffCount,
                stats?.monthlySales ?: 0,
                stats?.allTimeSales ?: 0,
                stats?.todayOrdersCount ?: 0
            )
        }
        businessDataMap.value = updatedBusinessDataMap
    }
}
