/*
 * Keeps the store-credit dashboard state in step with a business's local credit ledger, and turns
 * cashier actions into state changes, order inserts and pay-back calls. A Start action must come
 * first: it records the business and user, and later actions check for both before they do
 * anything. After that, every ledger emission rebuilds the whole book. Using credit inserts an
 * unsynced local order, then hands it to the router and asks for a push. Paying back calls the
 * repository and maps each spend result to a snackbar message. Results reach the UI as one-shot
 * events held in state until ConsumeEvent clears them.
 */
package com.garmenix.project.ui.screens.storecredit

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.StoreCreditSpendResult
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.StoreCreditHolder
import com.garmenix.project.domain.utils.paybackEntry
import com.garmenix.project.domain.utils.storeCreditBook
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.GenerateCode
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * Drives the store-credit dashboard.
 *
 * It watches the business's credit ledger and derives the per-person book from it via
 * [storeCreditBook]. Using credit starts an order for that person on this till and hands it to
 * the [StoreCreditUseRouter]; paying it back goes through the [StoreCreditRepository].
 */
class StoreCreditScreenModel(
    private val ledgerLocal: CreditLedgerLocalRepository,
    private val storeCreditRepository: StoreCreditRepository,
    private val orderLocal: OrderLocalRepository,
    private val storeCreditUseRouter: StoreCreditUseRouter,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<StoreCreditUiState, StoreCreditAction, StoreCreditEvent>() {

    /** The currently-running ledger observer, keyed to a business so it is not restarted needlessly. */
    private var observeJob: Job? = null

    override fun initState(): StoreCreditUiState = StoreCreditUiState()

    override fun onAction(action: StoreCreditAction) {
        when (action) {
            is StoreCreditAction.Start -> start(action.businessId, action.userId)
            is StoreCreditAction.SetQuery ->
                updateState { it.copy(query = action.query) }

            is StoreCreditAction.ToggleHolder ->
                updateState {
                    // Tapping the expanded key again collapses it, and tapping any other key
                    // replaces it, so at most one holder is expanded at a time.
                    it.copy(expandedKey = if (it.expandedKey == action.key) null else action.key)
                }

            is StoreCreditAction.OpenPayback ->
                updateState { it.copy(paybackKey = action.key) }

            // Ignored while a pay-back is in flight, so the dialog stays open until the spend
            // result arrives.
            StoreCreditAction.DismissPayback ->
                updateState { if (it.payingBack) it else it.copy(paybackKey = null) }

            is StoreCreditAction.PayBack -> payBack(action.amount)

            is StoreCreditAction.UseCredit -> useCredit(action.key)

            // Events live in state, so the UI must send this after handling one, or the same event
            // stays pending.
            StoreCreditAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    /** Begin observing the ledger for [businessId]; safe to call again for the same business. */
    private fun start(businessId: String, userId: String?) {
        // The user id is updated even when the early return below skips re-observing.
        updateState { it.copy(userId = userId) }
        if (state.value.businessId == businessId && observeJob != null) return
        updateState { it.copy(businessId = businessId) }

        // Cancelling first ensures only one business's ledger feeds the book at a time.
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            // Each emission recomputes the book from the full ledger. The month start is also
            // re-derived on every emission, so a month change shows up with the next ledger
            // update.
            ledgerLocal.observeLedger(businessId).collect { ledger ->
                val zone = TimeZone.currentSystemDefault()
                val today = PeriodResolver.today(zone)
                // Start of the current month in the local time zone.
                val monthStart = LocalDate(today.year, today.month, 1)
                    .atStartOfDayIn(zone)
                updateState {
                    it.copy(
                        loaded = true,
                        book = storeCreditBook(ledger, monthStart, OraClock.now()),
                    )
                }
            }
        }
    }

    /**
     * Begin an order for this customer and send the cashier to the catalog.
     */
    private fun useCredit(key: String) {
        val current = state.value
        // Only holders that still owe credit qualify; an unknown key, or a holder with nothing
        // owed, silently does nothing.
        val row = current.book.holders.firstOrNull { it.key == key && it.owesCredit } ?: return
        val businessId = current.businessId ?: return
        val userId = current.userId ?: return
        // Prefers the phone, then the first code. Returning when both are missing also guarantees
        // that row.codes.first() in customerName cannot throw when name and phone are null.
        val holderKey = row.phone ?: row.codes.firstOrNull() ?: return
        val now = OraClock.now()

        // A plain active order for this person; the catalog then adds the basket to it.
        val order = OrderDomain(
            orderId = GenerateCode.generateCode(),
            businessId = businessId,
            userId = userId,
            customerName = row.name ?: row.phone ?: row.codes.first(),
            status = OrderStatus.ACTIVE,
            createdAt = now,
            updatedAt = now,
            isSynced = false,
        )

        screenModelScope.launch {
            // The router is started only after the local insert succeeds, so it is never handed an
            // order id that is missing from the local store.
            when (val result = orderLocal.insertOrderUnsynced(order)) {
                is DataResult.Success -> {
                    storeCreditUseRouter.start(
                        StoreCreditUse(
                            orderId = order.orderId,
                            businessId = businessId,
                            userId = userId,
                            holderKey = holderKey,
                            holderName = row.name,
                        ),
                    )
                    // Push the new order to the cloud right away.
                    backgroundSyncManager.requestPushNow("store credit order created")
                    // The catalog opens only after the router and the sync request have been set
                    // up.
                    updateState { it.copy(event = StoreCreditEvent.OpenCatalog) }
                }
                is DataResult.Error -> updateState {
                    it.copy(
                        event = StoreCreditEvent.ShowSnackbar(
                            "Couldn't start an order for ${order.customerName}. Try again.",
                        ),
                    )
                }
            }
        }
    }

    private fun payBack(amount: Double) {
        val current = state.value
        val row = current.paybackHolder ?: return
        val businessId = current.businessId ?: return
        val userId = current.userId ?: return
        // The payingBack check blocks double submission. The half-cent tolerance lets a typed
        // amount slightly over the balance through: with a balance of 10.00, 10.004 passes but
        // 10.01 is rejected.
        if (current.payingBack || amount <= 0.0 || amount > row.balance + 0.005) return
        // Falls back to an empty string when the holder has no name, phone or code, so messages
        // may show a blank name.
        val name = row.name ?: row.phone ?: row.codes.firstOrNull().orEmpty()

        // The flag is set before launching, so a second PayBack sent before the coroutine runs is
        // rejected by the check above.
        updateState { it.copy(payingBack = true) }
        screenModelScope.launch {
            // A fresh random id is generated on every attempt, so each retry builds a new entry.
            val entry = row.paybackEntry(Uuid.random().toString(), businessId, amount, userId, OraClock.now())
            val result = storeCreditRepository.spend(entry)
            // Only Spent counts as paid. For AlreadyUsed, a missing reported balance is shown as
            // zero.
            val (paid, message) = when (result) {
                is StoreCreditSpendResult.Spent ->
                    true to "Paid $name back ${formatCurrency(amount)} in cash. Take it out of the drawer."
                is StoreCreditSpendResult.AlreadyUsed ->
                    false to "$name only has ${formatCurrency(result.balance ?: 0.0)} left. Some was used on another till."
                StoreCreditSpendResult.Offline ->
                    false to "Paying back needs internet, so two tills can't pay out the same credit."
                is StoreCreditSpendResult.Failed ->
                    false to "Couldn't pay back the credit. Try again."
            }
            // payingBack is cleared after every spend result. The dialog closes only on success;
            // on failure the key is kept so the cashier can retry.
            updateState {
                it.copy(
                    paybackKey = if (paid) null else it.paybackKey,
                    payingBack = false,
                    event = StoreCreditEvent.ShowSnackbar(message),
                )
            }
        }
    }
}
