/*
 * Keeps the dashboard's customer panel in step with one business's customer summaries and regular
 * orders. An Observe action starts a single collector that combines both flows. Each emission from
 * either flow rebuilds the top list, the due reminders and the count, then passes the summaries to
 * regularCustomerSpotter. ConsumeEvent only clears the pending event.
 */
package com.garmenix.project.ui.screens.dashboard.customers

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.customers.RegularCustomerSpotter
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.utils.isDue
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone

/**
 * Limits how many summaries go into top. take keeps the flow's order, and a list shorter than four
 * is shown in full.
 */
private const val SHOWN = 4

class DashboardCustomersScreenModel(
    private val summaryUseCase: CustomerSummaryUseCase,
    private val regularOrderLocal: RegularOrderLocalRepository,
    private val regularCustomerSpotter: RegularCustomerSpotter,
) : BaseScreenModel<DashboardCustomersUiState, DashboardCustomersAction, DashboardCustomersEvent>() {

    private var businessId: String? = null
    private var observeJob: Job? = null

    override fun initState() = DashboardCustomersUiState()

    override fun onAction(action: DashboardCustomersAction) = when (action) {
        is DashboardCustomersAction.Observe -> observe(action.businessId)
        DashboardCustomersAction.ConsumeEvent -> updateState { it.copy(event = null) }
    }

    private fun observe(businessId: String) {
        // A repeated Observe for the same business is ignored while collection is running. A
        // different id, or a job that has ended, starts a new collector.
        if (this.businessId == businessId && observeJob?.isActive == true) return
        this.businessId = businessId
        // The old collector is cancelled before relaunching, so only one collector writes state at
        // a time.
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            combine(
                summaryUseCase.observeSummaries(businessId),
                regularOrderLocal.observeRegularOrders(businessId),
            ) { summaries, regulars -> summaries to regulars }.collect { (summaries, regulars) ->
                val now = OraClock.now()
                val tz = TimeZone.currentSystemDefault()
                // If customerIds repeat, the later entry's name wins.
                val names = summaries.associate { it.customer.customerId to it.customer.fullName }
                val due = regulars
                    .filter {
                        // An order is kept only if it is set to remind, is due at the current time
                        // in the system zone, and its customer appears in summaries. That last
                        // check keeps getValue below from throwing.
                        it.dueAction == RegularOrderDueAction.REMIND &&
                                isDue(it, now, tz) &&
                                names.containsKey(it.customerId)
                    }
                    .map { DueRegularOrder(customerName = names.getValue(it.customerId), regularOrder = it) }

                updateState {
                    it.copy(
                        top = summaries.take(SHOWN),
                        due = due,
                        customerCount = summaries.size,
                    )
                }
                // Runs after the state update on every emission, including changes that come only
                // from regular orders.
                regularCustomerSpotter.spot(businessId, summaries)
            }
        }
    }
}
