/*
 * Turns each subscription status from a flow into order-screen state. It first derives
 * historyStartDate from the status's history window, counted in days ending today in the system
 * time zone, or null when the status gives no window. It then updates state with the history
 * limit, the loaded and expired flags, and whether CSV export is permitted.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

internal class SubscriptionStatusCollector(
    private val screenModel: OrderScreenModel,
) : FlowCollector<SubscriptionStatus> {
    /**
     * With historyWindowDays 7 the start date is six days before today; with 0 or 1 the coercion
     * keeps it at today.
     */
    override suspend fun emit(value: SubscriptionStatus) {
        // The window includes today, so it starts (days - 1) days back.
        screenModel.historyStartDate = value.historyWindowDays?.let { days ->
            OraClock.now()
                .toLocalDateTime(TimeZone.currentSystemDefault())
                .date
                .minus(DatePeriod(days = (days - 1).coerceAtLeast(0)))
        }

        // historyStartDate must be assigned first, because isHistoryLimited reads it inside this
        // update.
        screenModel.updateState {
            it.copy(
                isHistoryLimited = screenModel.historyStartDate != null,
                historyWindowDays = value.historyWindowDays,
                isSubscriptionLoaded = true,
                hasExpired = value.hasExpired,
                hasGrowthAccess = EntitlementUseCase.check(GatedFeature.CsvExport, value).isAllowed,
            )
        }
    }
}
