/*
 * Keeps a per-customer map of one business's regular orders in UI state, refreshed from a local
 * store that emits the whole list on each change. After each emission it looks for one due regular
 * order to auto-create an order for, keyed by an id from autoStartOrderId. If that order already
 * exists locally, the regular order is saved as afterStarting returns it. Otherwise an AutoStart
 * event is put into state, and the UI must send ConsumeEvent before another can be queued. Each
 * save is written as unsynced, and a background push is requested only when that write succeeds.
 */
package com.garmenix.project.ui.screens.catalog.regular

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.domain.models.admin.FeatureActionKey
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.afterStarting
import com.garmenix.project.domain.utils.isDue
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone

class CatalogRegularOrdersScreenModel(
    private val regularOrderLocal: RegularOrderLocalRepository,
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val featureActionRecorder: FeatureActionRecorder
) : BaseScreenModel<CatalogRegularOrdersUiState, CatalogRegularOrdersAction, CatalogRegularOrdersEvent>() {

    override fun initState(): CatalogRegularOrdersUiState = CatalogRegularOrdersUiState()

    /**
     * Ids already acted on by this model instance, so later emissions don't raise the same
     * auto-start again after ConsumeEvent clears the event; held only in memory.
     */
    private val handledAutoStarts = mutableSetOf<String>()
    private var businessId: String? = null
    private var observeJob: Job? = null

    override fun onAction(action: CatalogRegularOrdersAction) {
        when (action) {
            is CatalogRegularOrdersAction.Observe -> observe(action.businessId)
            is CatalogRegularOrdersAction.MarkStarted -> markStarted(action.regularOrderId)
            CatalogRegularOrdersAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun observe(businessId: String) {
        // A repeated Observe for the same business while its collector runs does nothing; a new id
        // or a finished job replaces the collector.
        if (this.businessId == businessId && observeJob?.isActive == true) return
        this.businessId = businessId
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            regularOrderLocal.observeRegularOrders(businessId).collect { orders ->
                updateState { copy(byCustomer = orders.associateBy { it.customerId }) }
                queueNextAutoStart(orders)
            }
        }
    }

    // Emits an auto-start event for the first due regular order, or advances its schedule
    // when the order for this occurrence already exists.
    private suspend fun queueNextAutoStart(orders: List<RegularOrderDomain>) {
        // Only one event is pending at a time; due orders skipped here are checked again on the
        // next emission.
        if (state.value.event != null) return
        val zone = TimeZone.currentSystemDefault()
        val now = OraClock.now()
        // List order decides which due order wins, and at most one is handled per emission.
        val due = orders.firstOrNull { order ->
            order.dueAction == RegularOrderDueAction.CREATE &&
                order.items.isNotEmpty() &&
                order.isDue(now, zone) &&
                autoStartOrderId(order, zone) !in handledAutoStarts
        } ?: return
        val orderId = autoStartOrderId(due, zone)
        // Marked before the lookup so both branches below count as handled.
        handledAutoStarts += orderId
        val existing = orderLocal.getOrderById(orderId)
        // A failed lookup or a null order is treated as missing, so the event is still raised.
        if (existing is DataResult.Success && existing.data != null) {
            save(due.afterStarting(now, zone))
            return
        }
        featureActionRecorder.record(FeatureActionKey.REGULAR_ORDER_AUTO_CREATED)
        updateState {
            copy(event = CatalogRegularOrdersEvent.AutoStart(due, orderId))
        }
    }

    private fun markStarted(regularOrderId: String) {
        // Searches only orders present in the current state map, so one hidden by a duplicate
        // customerId is ignored.
        val order = state.value.byCustomer.values.firstOrNull { it.id == regularOrderId } ?: return
        screenModelScope.launch {
            save(order.afterStarting(OraClock.now(), TimeZone.currentSystemDefault()))
            featureActionRecorder.record(FeatureActionKey.REGULAR_ORDER_STARTED)
        }
    }

    private suspend fun save(order: RegularOrderDomain) {
        if (regularOrderLocal.saveUnsynced(order) is DataResult.Success) {
            backgroundSyncManager.requestPushNow("regular order started")
        }
    }
}
