/*
 * Holds the customers list state for one business: Start observes customer summaries together with
 * regular orders, and each emission, query, search toggle, filter change or dismissal rebuilds the
 * visible list and the regular-order suggestion through refreshed. Adding a customer goes through
 * a form kept in state, which saveNew validates against the loaded summaries, saves locally as
 * unsynced and then asks background sync to push. Outcomes reach the UI as a single pending event
 * in state that stays until ConsumeEvent clears it.
 */
package com.garmenix.project.ui.screens.customers

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerStatus
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.searchCustomers
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.screens.customers.form.CustomerFormCheck
import com.garmenix.project.ui.screens.customers.form.check
import com.garmenix.project.ui.screens.customers.form.toNewCustomer
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Cap for the TOP filter, applied after searching and ranking; with 25 ranked matches only the
 * first 10 in summary order are shown, with 3 all 3 are.
 */
private const val TOP_SPENDERS = 10

class CustomersScreenModel(
    private val summaryUseCase: CustomerSummaryUseCase,
    private val customerLocal: CustomerLocalRepository,
    private val regularOrderLocal: RegularOrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager
) : BaseScreenModel<CustomersUiState, CustomersAction, CustomersEvent>() {
    /**
     * Business being observed; set only when start launches a new observer, and saveNew returns
     * silently while it is null.
     */
    private var businessId: String? = null

    /**
     * Passed to toNewCustomer when saving; replaced on every Start even when the existing observer
     * is kept.
     */
    private var userId: String? = null

    /**
     * Collector launched by start; replaced when Start names another business or when the previous
     * job is no longer active.
     */
    private var observeJob: Job? = null

    override fun initState() = CustomersUiState()

    override fun onAction(action: CustomersAction) {
        when (action) {
            is CustomersAction.Start -> start(action.businessId, action.userId)
            is CustomersAction.SetQuery -> updateState {
                it.copy(query = action.query).refreshed()
            }
            is CustomersAction.SetSearching -> updateState {
                // Turning search off also clears the query, so the list falls back to all
                // summaries under the current filter; turning it on keeps the query.
                it.copy(isSearching = action.searching, query = if (action.searching) it.query else "")
                    .refreshed()
            }
            is CustomersAction.SetFilter -> updateState {
                it.copy(filter = action.filter).refreshed()
            }
            is CustomersAction.Select -> updateState {
                it.copy(selectedCustomerId = action.customerId)
            }
            CustomersAction.DismissSuggestion -> updateState {
                // Records the current suggestion's id, if any, so refreshed skips it and offers
                // the next qualifying customer; with no suggestion nothing is added.
                it.copy(dismissedSuggestions = it.dismissedSuggestions + listOfNotNull(it.suggestion?.customerId))
                    .refreshed()
            }
            // The new form's name is prefilled with the trimmed search query, so text typed in
            // search carries over.
            CustomersAction.StartAdd -> updateState { it.copy(form = CustomerForm(name = it.query.trim())) }
            is CustomersAction.FormChanged -> updateState { it.copy(form = action.form) }
            CustomersAction.CancelAdd -> updateState { it.copy(form = null) }
            CustomersAction.SaveNew -> saveNew()
            CustomersAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun start(businessId: String, userId: String) {
        // Keep the running observer when the business hasn't changed.
        this.userId = userId
        // A job that finished or was cancelled falls through even for the same business, so
        // observation restarts.
        if (this.businessId == businessId && observeJob?.isActive == true) return
        this.businessId = businessId
        // Cancelling before relaunching stops the old business's emissions from overwriting the
        // new business's state.
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            // combine emits once both flows have produced a value and again on each change of
            // either, pairing summaries with the set of customer ids that have a regular order.
            combine(
                summaryUseCase.observeSummaries(businessId),
                regularOrderLocal.observeRegularOrders(businessId)
            ) { summaries, regulars ->
                summaries to regulars.map { it.customerId }.toSet()
            }.collect { (summaries, regularIds) ->
                updateState {
                    // isLoading stays true until the first combined emission; regularCount counts
                    // customers flagged regular whether or not they have a regular order.
                    it.copy(
                        isLoading = false,
                        summaries = summaries,
                        regularCount = summaries.count { s -> s.customer.isRegular },
                        regularOrderCustomerIds = regularIds
                    ).refreshed()
                }
            }
        }
    }

    /** Recompute the visible list and the suggestion from the current state. */
    private fun CustomersUiState.refreshed(): CustomersUiState {
        // Ids returned by searchCustomers filter the summaries, so the result keeps summary order
        // rather than search order.
        val matches = searchCustomers(summaries.map { it.customer }, query)
            .map { it.customerId }.toSet()
        val searched = summaries.filter { it.customer.customerId in matches }
        val visible = when (filter) {
            CustomerFilter.ALL -> searched
            // Only summaries with a rank qualify, and take keeps the first TOP_SPENDERS of them in
            // the order summaries arrive.
            CustomerFilter.TOP -> searched.filter { it.rank != null }.take(TOP_SPENDERS)
            CustomerFilter.REGULARS -> searched.filter { it.status == CustomerStatus.REGULAR }
            CustomerFilter.COMPANIES -> searched.filter { it.customer.isCompany }
            CustomerFilter.PEOPLE -> searched.filter { !it.customer.isCompany }
            CustomerFilter.NEW -> searched.filter { it.status == CustomerStatus.NEW }
            CustomerFilter.LAPSED -> searched.filter { it.status == CustomerStatus.LAPSED }
        }
        // An automatically detected regular without a regular order and
        // not dismissed yet: suggest setting one up.
        val suggestion = summaries
            .firstOrNull {
                // The suggestion scans all summaries, not the searched or filtered list, so query
                // and filter never hide it; the first match in summary order wins.
                it.customer.isRegular &&
                    it.customer.regularSource == RegularSource.AUTO &&
                    it.customer.customerId !in regularOrderCustomerIds &&
                    it.customer.customerId !in dismissedSuggestions
            }
            ?.customer
        return copy(visible = visible, suggestion = suggestion)
    }

    private fun saveNew() {
        // Nothing happens without an open form or before Start has set a business.
        val form = state.value.form ?: return
        val bizId = businessId ?: return
        // The form is checked against the customers currently loaded in summaries.
        val existing = state.value.summaries.map { it.customer }
        when (val check = form.check(existing)) {
            // Each validation failure only sets a snackbar event; the form stays open with its
            // entries.
            CustomerFormCheck.MissingName ->
                updateState { it.copy(event = CustomersEvent.ShowSnackbar("Add a name first")) }
            CustomerFormCheck.InvalidPhone ->
                updateState {
                    it.copy(event = CustomersEvent.ShowSnackbar(
                        "Check the phone number. It should look like 712 345 678"
                    ))
                }
            is CustomerFormCheck.PhoneTaken ->
                updateState {
                    it.copy(event = CustomersEvent.ShowSnackbar(
                        "${check.existing.fullName} is already saved with that phone"
                    ))
                }
            CustomerFormCheck.Ok -> {
                val now = OraClock.now()
                val customer = form.toNewCustomer(bizId, userId, now)
                // isSaving is raised before the save launches and lowered again on both result
                // branches.
                updateState { it.copy(isSaving = true) }
                screenModelScope.launch {
                    // Saved locally as unsynced.
                    when (val result = customerLocal.saveCustomerUnsynced(customer)) {
                        is DataResult.Success -> {
                            // Ask the background sync to push right away.
                            backgroundSyncManager.requestPushNow("customer created")
                            // On success the form closes, the new customer becomes selected, and
                            // OpenCustomer carries both its id and the snackbar text, which
                            // customersEventEffect uses to push the profile off desktop.
                            updateState {
                                it.copy(
                                    isSaving = false,
                                    form = null,
                                    selectedCustomerId = customer.customerId,
                                    event = CustomersEvent.OpenCustomer(
                                        customerId = customer.customerId,
                                        message = "${customer.fullName} saved"
                                    )
                                )
                            }
                        }
                        is DataResult.Error -> updateState {
                            // On failure the form stays open with its entries, and the message
                            // joins the customer's name with friendlyErrorMessage's text for the
                            // error.
                            it.copy(
                                isSaving = false,
                                event = CustomersEvent.ShowSnackbar(
                                    "Couldn't save ${customer.fullName}. ${friendlyErrorMessage(result.message)}"
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

