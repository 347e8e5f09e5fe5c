/*
 * Drives the customer picker. It keeps a live list of a business's customers and the order
 * customer rule in state, filters them by the typed query, and turns a choice, a skip or a newly
 * saved customer into a one-shot event for the screen. Observe, or Open, which calls it, must come
 * first: it records the business id and starts the job whose emissions feed onCustomersLoaded and
 * the rule. Open also records the user and the customer to preselect, and saveNewCustomer does
 * nothing until a business id is set. Picking, clearing, skipping and a successful save leave
 * through finish, which closes the picker and resets the query.
 */
package com.garmenix.project.ui.screens.catalog.customerpicker

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.searchCustomers
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.screens.customers.form.CustomerFormCheck
import com.garmenix.project.ui.screens.customers.form.check
import com.garmenix.project.ui.screens.customers.form.toNewCustomer
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Largest number of matches kept for a query, so five hits are cut to the first three.
 */
private const val MATCH_LIMIT = 3

class CustomerPickerScreenModel(
    private val customerLocal: CustomerLocalRepository,
    private val settingsLocal: CustomerSettingsLocalRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<CustomerPickerUiState, CustomerPickerAction, CustomerPickerEvent>() {
    override fun initState(): CustomerPickerUiState = CustomerPickerUiState()

    /**
     * Set only by observe, and saveNewCustomer returns quietly while it is null.
     */
    private var businessId: String? = null

    /**
     * Set by open and passed into each new customer; it stays null if only Observe was sent.
     */
    private var userId: String? = null

    /**
     * Customer id to select once the customer list contains it, covering the gap between open or a
     * save and the next list emission.
     */
    private var pendingSelectionId: String? = null

    /**
     * Single job collecting customers and the rule; it is replaced when a different business is
     * observed.
     */
    private var observeJob: Job? = null

    override fun onAction(action: CustomerPickerAction) {
        when (action) {
            is CustomerPickerAction.Open -> open(action)
            // Closes without any event; the form is dropped, and the query and matches are reset.
            CustomerPickerAction.Dismiss ->
                updateState { copy(isOpen = false, form = null).withQuery("") }
            is CustomerPickerAction.QueryChanged ->
                updateState { withQuery(action.query) }
            is CustomerPickerAction.Select ->
                finish(action.customer, withUsualItems = false)
            is CustomerPickerAction.SelectWithUsualItems ->
                finish(action.customer, withUsualItems = true)
            CustomerPickerAction.ClearSelection -> {
                // A required-customer rule has no open "none" choice.
                if (state.value.orderCustomerMode != OrderCustomerMode.ALWAYS) finish(null)
            }
            // The new form's name is the typed search text, with leading and trailing spaces
            // removed.
            CustomerPickerAction.StartNewCustomer -> updateState {
                copy(form = CustomerForm(name = query.trim()))
            }
            is CustomerPickerAction.FormChanged -> updateState { copy(form = action.form) }
            CustomerPickerAction.CancelNewCustomer -> updateState { copy(form = null) }
            CustomerPickerAction.SaveNewCustomer -> saveNewCustomer()
            CustomerPickerAction.Skip -> {
                // A required-customer rule has no skip.
                if (state.value.orderCustomerMode != OrderCustomerMode.ALWAYS) finish(null)
            }
            is CustomerPickerAction.Observe -> observe(action.businessId)
            CustomerPickerAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    /** Refilter the customers against [query], keeping at most 3 matches. */
    private fun CustomerPickerUiState.withQuery(query: String): CustomerPickerUiState =
        copy(query = query, matches = searchCustomers(customers, query).take(MATCH_LIMIT))

    /**
     * Returns early when the same business is already being collected. Otherwise it cancels the
     * old job and starts one whose child collects customers while the parent collects the rule, so
     * cancelling the job stops both.
     */
    private fun observe(businessId: String) {
        // Already observing this business.
        if (this.businessId == businessId && observeJob?.isActive == true) return
        this.businessId = businessId
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            launch {
                customerLocal.observeCustomers(businessId).collect { all -> onCustomersLoaded(all) }
            }
            // A null rule from settings is treated as HIDE.
            effectiveMode(businessId).collect { mode ->
                updateState { copy(orderCustomerMode = mode ?: OrderCustomerMode.HIDE) }
            }
        }
    }

    /** The customer rule for orders: HIDE when the Customers feature isn't allowed. */
    private fun effectiveMode(businessId: String): Flow<OrderCustomerMode?> =
        combine(
            settingsLocal.observeSettings(businessId),
            subscriptionRepository.observeStatus(),
        ) { settings, status ->
            if (EntitlementUseCase.check(GatedFeature.Customers, status).isAllowed) {
                // When the feature is allowed, the business's own setting is used, and it may be
                // null.
                settings.orderCustomerMode
            } else {
                OrderCustomerMode.HIDE
            }
        }

    /**
     * Runs observe before reading the rule, so the list and rule keep updating while the picker is
     * open. The launched coroutine's first() suspends until both settings and subscription status
     * have emitted.
     */
    private fun open(action: CustomerPickerAction.Open) {
        userId = action.userId
        // Kept so the current customer is selected even when the list loads after the picker
        // opens.
        pendingSelectionId = action.currentCustomerId
        observe(action.businessId)
        screenModelScope.launch {
            val mode = effectiveMode(action.businessId).first()
            // START under the HIDE rule skips the picker and starts the order straight away.
            if (action.mode == CustomerPickerMode.START && mode == OrderCustomerMode.HIDE) {
                // isOpen is left as it was, and the screen receives StartOrder with no customer
                // instead.
                updateState {
                    copy(
                        mode = action.mode,
                        orderCustomerMode = mode ?: OrderCustomerMode.HIDE,
                        event = CustomerPickerEvent.StartOrder(null),
                    )
                }
                return@launch
            }
            // selected is looked up in whatever list is loaded now. If that list is still empty,
            // onCustomersLoaded selects pendingSelectionId later.
            updateState {
                copy(
                    isOpen = true,
                    mode = action.mode,
                    orderId = action.orderId,
                    selected = customers.firstOrNull { it.customerId == action.currentCustomerId },
                    form = null,
                    orderCustomerMode = mode ?: OrderCustomerMode.HIDE,
                ).withQuery("")
            }
        }
    }

    /**
     * Runs for every emission of the customer list. It replaces the list and finds the selection
     * again by id, preferring the current selection over the pending one. It then reruns the
     * current query. A selected customer missing from the new list becomes unselected.
     */
    internal fun onCustomersLoaded(list: List<CustomerDomain>) {
        updateState {
            val selectedId = selected?.customerId ?: pendingSelectionId
            copy(customers = list, selected = list.firstOrNull { it.customerId == selectedId })
                .withQuery(query)
        }
    }

    /**
     * Builds the result event from the picker mode and closes the picker with it.
     */
    private fun finish(
        customer: CustomerDomain?,
        message: String? = null,
        withUsualItems: Boolean = false,
    ) {
        val current = state.value
        val event = when (current.mode) {
            CustomerPickerMode.START ->
                CustomerPickerEvent.StartOrder(customer, message, withUsualItems)
            // In CHANGE mode without an orderId the event is null, so the picker just closes.
            CustomerPickerMode.CHANGE -> current.orderId?.let {
                CustomerPickerEvent.ChangeOrderCustomer(
                    orderId = it,
                    customer = customer,
                    message = message,
                )
            }
        }
        updateState { copy(isOpen = false, form = null, event = event).withQuery("") }
    }

    /** Validates the form, saves the new customer and selects it. */
    private fun saveNewCustomer() {
        // Returns silently when there is no form or no business id.
        val form = state.value.form ?: return
        val businessId = this.businessId ?: return
        when (val check = form.check(state.value.customers)) {
            CustomerFormCheck.MissingName -> updateState {
                copy(event = CustomerPickerEvent.ShowSnackbar("Add a name first"))
            }
            CustomerFormCheck.InvalidPhone -> updateState {
                copy(event = CustomerPickerEvent.ShowSnackbar(
                    "Check the phone number. It should look like 712 345 678",
                ))
            }
            is CustomerFormCheck.PhoneTaken ->
                // The existing customer shows up among the matches for the typed phone; nothing is created.
                updateState {
                    // form here is the local captured above, not the state's form, so its phone
                    // can still be read after copy clears the form.
                    copy(
                        form = null,
                        event = CustomerPickerEvent.ShowSnackbar(
                            "${check.existing.fullName} is already saved with that phone. " +
                                "Tap them to use.",
                        ),
                    ).withQuery(form.phone)
                }
            CustomerFormCheck.Ok -> {
                // OraClock.now() timestamps the new customer; userId may still be null if Open
                // never ran.
                val customer = form.toNewCustomer(businessId, userId, OraClock.now())
                val name = customer.fullName
                // Set before saving so that a list emission containing the new customer keeps it
                // selected.
                pendingSelectionId = customer.customerId
                // isSaving stays true until the save result arrives.
                updateState { copy(isSaving = true) }
                screenModelScope.launch {
                    when (val result = customerLocal.saveCustomerUnsynced(customer)) {
                        is DataResult.Success -> {
                            // The customer is stored locally as unsynced first, and only then is
                            // an immediate push requested from the background sync manager.
                            backgroundSyncManager.requestPushNow(reason = "customer created")
                            // Selected directly rather than waiting for the list to emit; finish
                            // then reports it with the saved message.
                            updateState { copy(selected = customer, isSaving = false) }
                            finish(customer, message = "$name saved")
                        }
                        is DataResult.Error -> {
                            // Cleared so a later list emission can't select a customer that was
                            // never stored.
                            pendingSelectionId = null
                            updateState {
                                copy(
                                    isSaving = false,
                                    event = CustomerPickerEvent.ShowSnackbar(
                                        "Couldn't save $name. ${friendlyErrorMessage(result.message)}",
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

