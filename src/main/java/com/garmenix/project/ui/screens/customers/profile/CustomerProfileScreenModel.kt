/*
 * Loads one customer's profile from local repositories and turns profile actions into state
 * changes. Start sets up one observation job. Inside it, a child coroutine streams the customer's
 * regular-order template, and a combined flow of the business's summaries, recent orders and top
 * items fills the rest of the state and clears loading. Each summaries emission also refreshes
 * allCustomers, which saveEdit needs for its phone duplicate check. Regular changes, edits and
 * deletes write through customerLocal, request an immediate background push on success, and report
 * the outcome as a one-shot event. Every write reads the customer from current state, so each one
 * does nothing until the combined flow has found that customer.
 */
package com.garmenix.project.ui.screens.customers.profile

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.customers.form.CustomerFormCheck
import com.garmenix.project.ui.screens.customers.form.applyTo
import com.garmenix.project.ui.screens.customers.form.check
import com.garmenix.project.ui.screens.customers.form.toForm
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Passed as the limit to observeRecentOrders.
 */
private const val RECENT_ORDERS = 10

/**
 * Passed as the limit to observeTopItems.
 */
private const val TOP_ITEMS = 6

/**
 * Drives one customer's profile: their summary, recent orders and top items, plus editing,
 * marking as a regular and deleting.
 */
internal class CustomerProfileScreenModel(
    private val summaryUseCase: CustomerSummaryUseCase,
    private val activityLocal: CustomerActivityLocalRepository,
    private val regularOrderLocal: RegularOrderLocalRepository,
    private val customerLocal: CustomerLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<CustomerProfileUiState, CustomerProfileAction, CustomerProfileEvent>() {
    /**
     * The customer being observed; start compares against it to decide whether to resubscribe.
     */
    private var customerId: String? = null

    // All customers in this business, used by the phone duplicate check when saving an edit.
    private var allCustomers: List<CustomerDomain> = emptyList()

    /**
     * Parent of both collectors, so cancelling it stops the regular-order stream and the combined
     * stream together.
     */
    private var observeJob: Job? = null

    override fun initState(): CustomerProfileUiState = CustomerProfileUiState()

    override fun onAction(action: CustomerProfileAction) {
        when (action) {
            is CustomerProfileAction.Start -> start(action.businessId, action.customerId)
            is CustomerProfileAction.SetRegular -> setRegular(action.regular)
            // Seeds the form from the loaded customer; before the summary arrives this leaves form
            // null, so edit mode does not open.
            CustomerProfileAction.StartEdit -> updateState {
                copy(form = summary?.customer?.toForm())
            }
            is CustomerProfileAction.FormChanged -> updateState { copy(form = action.form) }
            // A null form means not editing, and saveEdit returns early in that case.
            CustomerProfileAction.CancelEdit -> updateState { copy(form = null) }
            CustomerProfileAction.SaveEdit -> saveEdit()
            is CustomerProfileAction.SetConfirmDelete -> updateState { copy(confirmDelete = action.show) }
            CustomerProfileAction.Delete -> delete()
            // The UI clears the event once it has handled it; there is one slot, so a new event
            // replaces any unconsumed one.
            CustomerProfileAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun start(businessId: String, customerId: String) {
        // A repeated Start for the same customer while collection is live is ignored; a different
        // customer, or a finished job, restarts the observation.
        if (this.customerId == customerId && observeJob?.isActive == true) return
        this.customerId = customerId
        observeJob?.cancel()
        // Resets to defaults, so isLoading is true again and no data, form or event from the
        // previous customer remains.
        updateState { CustomerProfileUiState() }

        observeJob = screenModelScope.launch {
            // Runs in a child coroutine because collect suspends; without it the combined flow
            // below would never be reached.
            launch {
                regularOrderLocal.observeForCustomer(customerId).collect { template ->
                    updateState { copy(regularOrder = template) }
                }
            }
            // The business's summaries together with this customer's recent orders and top items.
            combine(
                summaryUseCase.observeSummaries(businessId),
                activityLocal.observeRecentOrders(customerId, limit = RECENT_ORDERS),
                activityLocal.observeTopItems(customerId, limit = TOP_ITEMS),
            ) { summaries, orders, topItems -> Triple(summaries, orders, topItems) }
                .collect { (summaries, orders, topItems) ->
                    allCustomers = summaries.map { it.customer }
                    // When no summary matches the id, summary becomes null while isLoading is
                    // false; customerCount counts every summary in the business, e.g. 25 summaries
                    // give 25 even when the match is missing.
                    updateState {
                        copy(
                            summary = summaries.firstOrNull { it.customer.customerId == customerId },
                            customerCount = summaries.size,
                            recentOrders = orders,
                            topItems = topItems,
                            isLoading = false,
                        )
                    }
                }
        }
    }

    // ── mark / unmark as a regular ──────────────────────────────────────────────────────────────
    private fun setRegular(regular: Boolean) {
        // Nothing to change until the combined flow has loaded this customer.
        val customer = state.value.summary?.customer ?: return
        // Skips the write when the flag already has the requested value.
        if (customer.isRegular == regular) return
        // Besides the flag, records RegularSource.OWNER as its source and stamps updatedAt with
        // the current time.
        val updated = customer.copy(
            isRegular = regular,
            regularSource = RegularSource.OWNER,
            updatedAt = OraClock.now(),
        )
        screenModelScope.launch {
            // Saved locally as unsynced; only a successful save asks for an immediate push.
            when (val result = customerLocal.saveCustomerUnsynced(updated)) {
                is DataResult.Success -> {
                    // Push this change right away.
                    backgroundSyncManager.requestPushNow("customer regular changed")
                    // Uses the pre-update customer's name, which the copy above leaves unchanged.
                    val msg = if (regular) "${customer.fullName} marked as a regular" else "${customer.fullName} is no longer a regular"
                    updateState { copy(event = CustomerProfileEvent.ShowSnackbar(msg)) }
                }
                is DataResult.Error ->
                    updateState {
                        copy(
                            event = CustomerProfileEvent.ShowSnackbar(
                                "Couldn't update ${customer.fullName}. ${friendlyErrorMessage(result.message)}",
                            ),
                        )
                    }
            }
        }
    }

    // ── edit ─────────────────────────────────────────────────────────────────────────────────────
    private fun saveEdit() {
        // Needs both an open form and a loaded customer; otherwise the action is ignored.
        val form = state.value.form ?: return
        val customer = state.value.summary?.customer ?: return

        // A phone already saved for another customer points at that customer instead of being saved.
        when (val check = form.check(allCustomers, editingId = customer.customerId)) {
            // Checks stop at the first failure, show a snackbar and return with the form still
            // open so the user can correct it.
            CustomerFormCheck.MissingName -> return updateState { copy(event = CustomerProfileEvent.ShowSnackbar("Add a name first")) }
            CustomerFormCheck.InvalidPhone -> return updateState {
                copy(event = CustomerProfileEvent.ShowSnackbar("Check the phone number. It should look like 712 345 678"))
            }
            is CustomerFormCheck.PhoneTaken -> return updateState {
                copy(event = CustomerProfileEvent.ShowSnackbar("${check.existing.fullName} is already saved with that phone"))
            }
            // Only a passing check reaches the save below.
            CustomerFormCheck.Ok -> Unit
        }

        // Form values are laid onto the loaded customer together with a fresh timestamp.
        val updated = form.applyTo(customer, OraClock.now())
        // Set before launching and cleared on both the success and the error branch.
        updateState { copy(isSaving = true) }
        screenModelScope.launch {
            when (val result = customerLocal.saveCustomerUnsynced(updated)) {
                is DataResult.Success -> {
                    backgroundSyncManager.requestPushNow("customer edited")
                    // Clearing the form closes edit mode only after a successful save.
                    updateState { copy(form = null, isSaving = false, event = CustomerProfileEvent.ShowSnackbar("${updated.fullName} saved")) }
                }
                is DataResult.Error ->
                    updateState {
                        // The form is kept on error so the edit can be retried.
                        copy(
                            isSaving = false,
                            event = CustomerProfileEvent.ShowSnackbar("Couldn't save ${updated.fullName}. ${friendlyErrorMessage(result.message)}"),
                        )
                    }
            }
        }
    }

    // ── delete ───────────────────────────────────────────────────────────────────────────────────
    private fun delete() {
        val customer = state.value.summary?.customer ?: return
        // The confirmation is dismissed before the delete runs, whatever its outcome.
        updateState { copy(confirmDelete = false) }
        screenModelScope.launch {
            when (val result = customerLocal.deleteCustomer(customer.customerId)) {
                is DataResult.Success -> {
                    // Push this removal right away.
                    backgroundSyncManager.requestPushNow("customer deleted")
                    // Deleted is a separate event type from ShowSnackbar, so the UI can react to
                    // the removal differently from a plain message.
                    updateState {
                        copy(
                            event = CustomerProfileEvent.Deleted("${customer.fullName} deleted. Their past orders stay in your records."),
                        )
                    }
                }
                is DataResult.Error ->
                    updateState {
                        copy(
                            event = CustomerProfileEvent.ShowSnackbar(
                                "Couldn't delete ${customer.fullName}. ${friendlyErrorMessage(result.message)}",
                            ),
                        )
                    }
            }
        }
    }
}

