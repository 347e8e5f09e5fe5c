/*
 * Drives the Stock Tracker screen: it subscribes to the subscription status and to a per-business
 * data flow, and rebuilds a report off the main thread whenever the source data or the selected
 * period changes. User actions mostly rewrite UI state, while approve, reject and revert call use
 * cases and report back through a one-shot snackbar event. The fields source, sourceReady and the
 * two jobs are shared between start, setPeriod and rebuild, and no report is built until Start has
 * been dispatched and its flow has emitted. Ids in busyIds block repeat decisions on the same
 * change until the current call finishes.
 */
package com.garmenix.project.ui.screens.stocktracker

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.StockTrackerSource
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.StockAdjustmentDecision
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.domain.usecases.StockTrackerDataUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductUpdateOutcome
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTile
import com.garmenix.project.ui.screens.stocktracker.utils.buildStockTrackerReport
import com.garmenix.project.ui.screens.stocktracker.utils.signed
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone

/**
 * Holds the Stock Tracker screen's state, including the selected and resolved period.
 * Approve / reject / revert of requested adjustments run through [StockAdjustmentDecisionUseCase].
 */
class StockTrackerScreenModel(
    private val subscriptionRepository: SubscriptionRepository,
    private val dataUseCase: StockTrackerDataUseCase,
    private val decisionUseCase: StockAdjustmentDecisionUseCase,
    private val mutationUseCase: ProductMutationUseCase,
    private val preferenceRepository: PreferenceRepository,
) : BaseScreenModel<StockTrackerUiState, StockTrackerAction, StockTrackerEvent>() {

    /**
     * Captured once, so every report from this model is bucketed in the zone that was current when
     * the model was created.
     */
    private val zone: TimeZone = TimeZone.currentSystemDefault()
    /**
     * Holds the latest emitted snapshot; the empty default is never used for a report because
     * sourceReady stays false until the first emission.
     */
    private var source: StockTrackerSource = StockTrackerSource()
    private var sourceJob: Job? = null
    /**
     * Kept together with sourceJob so that start can tell a repeat call for the same business from
     * a switch to a new business.
     */
    private var sourceBusinessId: String? = null
    private var sourceReady = false
    /**
     * Only the newest build may publish; rebuild cancels the previous one so a slower, older build
     * cannot overwrite a newer report.
     */
    private var reportJob: Job? = null

    override fun initState(): StockTrackerUiState = StockTrackerUiState()

    init {
        screenModelScope.launch {
            subscriptionRepository.observeStatus().collect { status ->
                val historyLimited = status.historyWindowDays != null && state.value.historyWindowDays == null
                updateState { copy(historyWindowDays = status.historyWindowDays) }
                if (historyLimited) setPeriod(PeriodPreset.TODAY.selection)
            }
        }
    }

    override fun onAction(action: StockTrackerAction) {
        when (action) {
            is StockTrackerAction.Start -> start(action.businessId)
            is StockTrackerAction.SetPeople -> updateState { copy(isOwner = action.isOwner, userNames = action.userNames) }
            is StockTrackerAction.SetPeriod -> setPeriod(action.period)
            is StockTrackerAction.SelectTab -> updateState { copy(tab = action.tab, filters = StockTrackerFilters(), query = "", selectedId = null) }
            is StockTrackerAction.SetSort -> updateState { copy(sort = action.sort) }
            is StockTrackerAction.SetQuery -> updateState { copy(query = action.query) }
            is StockTrackerAction.SetSearching -> updateState {
                // Leaving search mode clears the query; entering it keeps whatever query is
                // already there.
                copy(
                    searching = action.searching,
                    query = if (action.searching) query else "",
                )
            }
            is StockTrackerAction.SetFilters -> updateState { copy(filters = action.filters, selectedId = null) }
            is StockTrackerAction.OpenTile -> openTile(action.tile)
            is StockTrackerAction.Select -> updateState { copy(selectedId = action.changeId) }
            is StockTrackerAction.Approve -> decide(action.changeId, StockAdjustmentDecision.APPROVE)
            is StockTrackerAction.Reject -> decide(action.changeId, StockAdjustmentDecision.REJECT)
            is StockTrackerAction.Revert -> revert(action.changeId)
            // Clears the one-shot event after the UI has shown it, so the same snackbar is not
            // shown again.
            StockTrackerAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun start(businessId: String) {
        // Repeated Start for the same business with a live collection is a no-op; any other case
        // cancels the old collection so two flows never write to source.
        if (sourceBusinessId == businessId && sourceJob?.isActive == true) return
        sourceJob?.cancel()
        sourceBusinessId = businessId
        sourceJob = screenModelScope.launch {
            dataUseCase.observe(businessId).collect {
                source = it
                sourceReady = true
                rebuild()
            }
        }
    }

    private fun setPeriod(period: PeriodSelection) {
        // The period is resolved right away, so the rebuild below reads the new resolvedPeriod.
        updateState { copy(period = period, resolvedPeriod = PeriodResolver.resolve(period), selectedId = null) }
        rebuild()
    }

    /** Rebuilds the report off the main thread from the latest source and period. */
    private fun rebuild() {
        // No report is built until the data source has produced its first value.
        if (!sourceReady) return
        // Period and source are read on the calling thread before launching, so the build works on
        // one consistent pair even if either changes while it runs.
        val resolved = state.value.resolvedPeriod
        val snapshot = source
        reportJob?.cancel()
        reportJob = screenModelScope.launch {
            val report = withContext(Dispatchers.Default) {
                buildStockTrackerReport(snapshot, resolved, zone)
            }
            // loading becomes false only when a build completes, not when one is cancelled.
            updateState { copy(loading = false, report = report) }
        }
    }

    private fun openTile(tile: StockTrackerTile) {
        // Maps each dashboard tile to the tab and filters that show its items; PENDING, for
        // example, opens CORRECTIONS filtered to pending status.
        val (tab, filters) = when (tile) {
            StockTrackerTile.PENDING -> StockTrackerTab.CORRECTIONS to StockTrackerFilters(status = StockChangeStatus.PENDING)
            StockTrackerTile.RUNNING_LOW -> StockTrackerTab.ALL to StockTrackerFilters(runningLowOnly = true)
            StockTrackerTile.RESTOCKED -> StockTrackerTab.RESTOCKS to StockTrackerFilters()
            StockTrackerTile.PRICE_CHANGES -> StockTrackerTab.ALL to StockTrackerFilters(kind = StockChangeKind.PRICE)
        }
        // Opening a tile also leaves search mode, so the tile's filters are not narrowed by an
        // earlier query.
        updateState { copy(tab = tab, filters = filters, query = "", searching = false, selectedId = null) }
    }

    /**
     * Looks only in the current report, so an id that a rebuild dropped gives null and the action
     * is ignored.
     */
    private fun find(changeId: String): StockChange? = state.value.report.all.firstOrNull { it.id == changeId }

    private fun setBusy(changeId: String, busy: Boolean) {
        // Marks a change as in flight; decide and revert refuse to start on an id that is still in
        // this set.
        updateState { copy(busyIds = if (busy) busyIds + changeId else busyIds - changeId) }
    }

    /**
     * Sets the event; a message that has not yet been consumed is replaced.
     */
    private fun snackbar(message: String) = updateState { copy(event = StockTrackerEvent.ShowSnackbar(message)) }

    /** Applies a decision to a change that carries an adjustment request. */
    private fun decide(changeId: String, decision: StockAdjustmentDecision) {
        // Returns silently if the change is gone, has no request id, or is already being
        // processed.
        val change = find(changeId) ?: return
        val requestId = change.requestId ?: return
        if (changeId in state.value.busyIds) return
        screenModelScope.launch {
            setBusy(changeId, true)
            try {
                when (decisionUseCase.decide(requestId, decision)) {
                    is DataResult.Success -> snackbar(
                        when (decision) {
                            // The text uses the change as it was found before the call; a missing
                            // change amount is shown as signed(0.0).
                            StockAdjustmentDecision.APPROVE -> "Approved: ${change.productName} ${signed(change.change ?: 0.0)}. " +
                                "Stock is now ${change.after?.formatQuantity()}."
                            StockAdjustmentDecision.REJECT -> "Rejected: ${change.productName} stays at ${change.before?.formatQuantity()}."
                            StockAdjustmentDecision.REVERT -> "Reverted: ${change.productName} back to ${change.before?.formatQuantity()}."
                        }
                    )
                    is DataResult.Error -> snackbar(
                        "Couldn't ${decision.verb()} this change. Check your connection and try again."
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the scope stops the coroutine and is
                // not reported as a failed decision.
                throw e
            } catch (_: Exception) {
                // Any other exception gets the same message as a DataResult.Error.
                snackbar("Couldn't ${decision.verb()} this change. Check your connection and try again.")
            } finally {
                // Runs on success, failure and cancellation, so the change never stays stuck as
                // busy.
                setBusy(changeId, false)
            }
        }
    }

    /**
     * Supplies the verb for the shared failure message, for example "Couldn't reject this change."
     */
    private fun StockAdjustmentDecision.verb(): String = when (this) {
        StockAdjustmentDecision.APPROVE -> "approve"
        StockAdjustmentDecision.REJECT -> "reject"
        StockAdjustmentDecision.REVERT -> "revert"
    }

    /**
     * Undo a change. A change with a request reverts through the decision use
     * case. A plain update is reversed by editing the product back to its
     * recorded previous quantity, attributed to the active operator, or to the
     * signed-in user when no operator is set.
     */
    private fun revert(changeId: String) {
        val change = find(changeId) ?: return
        // Changes with a request go through decide, which does its own busy check.
        if (change.requestId != null) {
            decide(changeId, StockAdjustmentDecision.REVERT)
            return
        }
        // Without an update that records a previous quantity, or without the product in the
        // current report, there is nothing to restore, and the action does nothing.
        val update = change.update ?: return
        val previous = update.previousQuantity ?: return
        val product = state.value.report.products[change.productId] ?: return
        if (changeId in state.value.busyIds) return
        screenModelScope.launch {
            setBusy(changeId, true)
            try {
                val activeId = preferenceRepository.readActiveOperatorId().first()
                // Uses the active operator id; if that is null or blank it falls back to the
                // signed-in user id, and to an empty string if neither is set.
                val operatorId = activeId.orEmpty().ifBlank { preferenceRepository.readUserId().first().orEmpty() }
                // Writes the product back with currentStock set to the recorded previous quantity
                // and a fresh timestamp, and passes the unchanged product and its stock alongside.
                // A reason of "Miscount" gives "Owner reverted correction: Miscount", while a null
                // or blank reason leaves the base text.
                val outcome = mutationUseCase.update(
                    product.copy(currentStock = previous, lastUpdated = OraClock.now()),
                    product,
                    product.currentStock,
                    null,
                    UpdateType.QUANTITY_UPDATED,
                    "Owner reverted correction" + update.reason?.takeIf { it.isNotBlank() }?.let { ": $it" }.orEmpty(),
                    null,
                    null,
                    operatorId,
                )
                // Only ProductUpdateOutcome.Error counts as failure; any other outcome is reported
                // as a successful revert to the previous quantity.
                snackbar(
                    if (outcome is ProductUpdateOutcome.Error) {
                        "Couldn't revert this correction. Try again."
                    } else {
                        "Reverted: ${change.productName} back to ${previous.formatQuantity()}."
                    }
                )
            } catch (e: CancellationException) {
                // Rethrown for the same reason as in decide, so cancellation is not shown as a
                // failed revert.
                throw e
            } catch (_: Exception) {
                snackbar("Couldn't revert this correction. Try again.")
            } finally {
                // Clears the busy mark on every exit path, as in decide.
                setBusy(changeId, false)
            }
        }
    }
}
