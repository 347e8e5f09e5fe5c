/*
 * Keeps one UI state fed by live sources and turns user actions into money records saved locally
 * for the background sync to push. The sync status and realtime status collectors run for the
 * model's whole life, while the pending-uploads and money-in-hand collectors are tied to the
 * business set by Start. Start must come first because every save reads businessId and userId from
 * state, and saves without them quietly do nothing. Withdrawals, write-offs, M-Pesa corrections
 * and voids are refused unless isOwner was set by Start. Each outcome is shown as a one-shot
 * snackbar event kept in state until ConsumeEvent clears it.
 */
package com.garmenix.project.ui.screens.movements

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashCountKind
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PendingUploadsLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Screen model for money movements: observes the business's money in
 *  hand, pending uploads and sync status, and records counts, moves,
 *  write-offs and M-Pesa corrections locally for the sync to push. */
class MovementsScreenModel(
    private val moneyInHandUseCase: MoneyInHandUseCase,
    private val cashLocal: CashLocalRepository,
    private val expenseLocal: ExpenseLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val realtimeSyncBridge: RealtimeSyncBridge,
    private val pendingUploadsLocal: PendingUploadsLocalRepository,
) : BaseScreenModel<MovementsUiState, MovementsAction, MovementsEvent>() {

    override fun initState(): MovementsUiState = MovementsUiState()

    /** Manual "sync now": pokes realtime only when it isn't connected,
     *  then requests a sync and reports whether it could start. */
    private fun syncNow() {
        // A disconnected socket gets a refresh; a connected one is left alone.
        if (!state.value.liveConnected) realtimeSyncBridge.refresh()
        // A null result means the sync couldn't start and is reported that way; any other result
        // counts as started.
        val started = backgroundSyncManager.requestSyncNow("movements sync now")
        snackbar(
            if (started == null) "Can't sync right now. Check the internet connection."
            else "Syncing now. Waiting uploads go first.",
        )
    }

    /**
     * SetFilter only changes state and does not restart any observation; only Start does that.
     */
    override fun onAction(action: MovementsAction) {
        when (action) {
            is MovementsAction.Start -> start(action)
            is MovementsAction.SetFilter -> updateState { it.copy(filter = action.filter) }
            is MovementsAction.SaveCount -> saveCount(action)
            is MovementsAction.SaveMove -> saveMove(action.draft)
            is MovementsAction.WriteOff -> writeOff(action.difference)
            is MovementsAction.CorrectMpesa -> correctMpesa(action)
            MovementsAction.SyncNow -> syncNow()
            is MovementsAction.VoidCount -> voidCount(action.countId)
            // The UI should send this after showing a snackbar, so the same event isn't shown
            // again on the next state emission.
            MovementsAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    /**
     * Any unconsumed event is replaced, so two quick messages leave only the second one in state.
     */
    private fun snackbar(message: String) {
        updateState { it.copy(event = MovementsEvent.ShowSnackbar(message)) }
    }

    /**
     * observeJob also serves as the "already observing" marker in start; pendingJob is always
     * cancelled and replaced together with it.
     */
    private var observeJob: Job? = null
    private var pendingJob: Job? = null

    /**
     * These collectors run even before Start, so the sync and live fields can fill in before a
     * business is chosen.
     */
    init {
        // Background sync progress.
        screenModelScope.launch {
            backgroundSyncManager.syncState.collect { sync ->
                updateState {
                    it.copy(
                        lastSyncedAt = sync.lastSuccessfulAt,
                        isSyncing = sync.isRunning,
                    )
                }
            }
        }
        // Realtime connection status.
        screenModelScope.launch {
            realtimeSyncBridge.status.collect { live ->
                updateState {
                    it.copy(
                        liveConnected = live.connected,
                        lastChangeAt = live.lastChangeAt,
                    )
                }
            }
        }
    }

    /**
     * userId, isOwner and filter are updated on every Start, even when the current observation is
     * kept, and ensureTrackingStart also runs on every Start.
     */
    private fun start(action: MovementsAction.Start) {
        updateState {
            it.copy(
                userId = action.userId,
                isOwner = action.isOwner,
                filter = action.filter,
            )
        }
        // Fire-and-forget: makes sure the tracking start is recorded.
        screenModelScope.launch {
            cashLocal.ensureTrackingStart(action.businessId, action.userId)
        }
        // A repeat Start for the same business returns here while collection is running. A new
        // business, or a finished or failed observeJob, falls through and restarts both
        // collectors. The old snapshot and loaded=true stay in state until the new business emits.
        if (state.value.businessId == action.businessId && observeJob?.isActive == true) return
        observeJob?.cancel()
        pendingJob?.cancel()
        updateState { it.copy(businessId = action.businessId) }

        // Observe pending uploads and money in hand for this business.
        pendingJob = screenModelScope.launch {
            pendingUploadsLocal.observePendingMoneyUploads(action.businessId).collect { pending ->
                updateState { it.copy(pendingUploads = pending) }
            }
        }
        observeJob = screenModelScope.launch {
            moneyInHandUseCase.observe(action.businessId).collect { snapshot ->
                updateState { it.copy(snapshot = snapshot, loaded = true) }
            }
        }
    }

    /**
     * Returns null when Start hasn't set a business or user, and callers then stop without a
     * message. Blank note and reference become null. occurredAt is the caller's time, while
     * updatedAt is always the current clock.
     */
    private fun movement(
        kind: CashMovementKind,
        amount: Double,
        from: MoneyAccount?,
        to: MoneyAccount?,
        note: String?,
        reference: String?,
        at: Instant,
    ): CashMovementDomain? {
        val businessId = state.value.businessId ?: return null
        val userId = state.value.userId ?: return null
        return CashMovementDomain(
            id = Uuid.random().toString(),
            businessId = businessId,
            kind = kind,
            amount = amount,
            note = note?.takeIf { it.isNotBlank() },
            createdBy = userId,
            occurredAt = at,
            updatedAt = OraClock.now(),
            fromAccount = from,
            toAccount = to,
            reference = reference?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Only a positive surplus can become an opening-float deposit. With expected 1000, counted
     * 1500 and the flag on, d is 500 and the count stores expected 1500. With the flag off, d is
     * 0, expected stays 1000 and 500 over is flagged. With counted 950, d is 0 even with the flag
     * on, and 50 short is flagged.
     */
    private fun saveCount(action: MovementsAction.SaveCount) {
        val businessId = state.value.businessId ?: return
        val userId = state.value.userId ?: return
        screenModelScope.launch {
            val now = OraClock.now()
            val diff = action.counted - action.expected
            // The 0.005 tolerance keeps rounding noise from being recorded as a deposit.
            val d = if (action.recordDifferenceAsDeposit && diff > 0.005) diff else 0.0
            // A failed opening-float deposit stops the count from being saved.
            if (d > 0.0) {
                // Dating the deposit one second before the count places it before the count, so
                // the expected amount that includes it is consistent in time.
                val deposit = movement(
                    CashMovementKind.DEPOSIT, d, null, MoneyAccount.CASH,
                    "Opening float", null, now - 1.seconds,
                )
                if (deposit != null) {
                    val saved = cashLocal.saveMovementUnsynced(deposit)
                    if (saved is DataResult.Error) {
                        snackbar(
                            "Count not saved: the opening float couldn't be recorded.",
                        )
                        return@launch
                    }
                }
            }
            // Zero-valued denominations are dropped, and the count is saved only after any float
            // deposit has succeeded.
            val count = CashCountDomain(
                id = Uuid.random().toString(),
                businessId = businessId,
                kind = CashCountKind.COUNT,
                countedAmount = action.counted,
                // Expected INCLUDES the recorded opening float, so a
                // float recorded moments ago can never double-show as
                // a difference. Without the deposit, expected stays
                // the recorded money and the difference is flagged,
                // never hidden.
                expectedAmount = action.expected + d,
                note = action.note.takeIf { it.isNotBlank() },
                denominations = action.denominations.filterValues { it > 0 },
                countedBy = userId,
                countedAt = now,
                updatedAt = now,
            )
            when (val r = cashLocal.saveCountUnsynced(count)) {
                is DataResult.Success -> {
                    // left is what the float didn't absorb. It is 0 when a deposit was made,
                    // otherwise the full difference, and it is judged with the same half-cent
                    // tolerance.
                    val left = diff - d
                    snackbar(
                        if (d > 0.0) {
                            "Count saved. ${formatCurrency(d)} recorded as the opening float; cash matches."
                        } else if (abs(left) < 0.005) {
                            "Count saved. Cash matches at ${formatCurrency(action.counted)}."
                        } else {
                            "Count saved. ${if (left < 0.0) "Short" else "Over"} " +
                                "${formatCurrency(abs(left))} flagged. " +
                                "Cash stays at the recorded ${formatCurrency(action.expected)}."
                        },
                    )
                    // A push is requested only after a successful save; on failure the count stays
                    // unsaved and nothing is pushed.
                    backgroundSyncManager.requestPushNow("cash count")
                }
                is DataResult.Error -> snackbar("Count not saved. ${friendlyErrorMessage(r.message)}")
            }
        }
    }

    /**
     * Both the amount check and the owner check run synchronously, so a refused move launches no
     * coroutine.
     */
    private fun saveMove(draft: MoneyMoveDraft) {
        if (draft.amount <= 0.0) {
            snackbar("Not saved. Enter an amount first.")
            return
        }
        // Only the owner may record a withdrawal.
        if (draft.kind == CashMovementKind.WITHDRAWAL && !state.value.isOwner) {
            snackbar("Only the owner can record a withdrawal.")
            return
        }
        screenModelScope.launch {
            val now = OraClock.now()
            // If business or user is missing, the coroutine ends with no snackbar and no push.
            val move = movement(
                draft.kind, draft.amount, draft.from, draft.to, draft.note, draft.reference, now,
            ) ?: return@launch
            val r = cashLocal.saveMovementUnsynced(move)
            if (r is DataResult.Error) {
                snackbar("Not saved. ${friendlyErrorMessage(r.message)}")
                return@launch
            }
            // The fee is saved as an expense; the message mentions it
            // only if that save succeeded.
            val feeSaved = draft.fee > 0.0 && saveFee(draft, now)
            // Every kind other than deposit and withdrawal is worded as a transfer from one
            // account to another.
            val what = when (draft.kind) {
                CashMovementKind.DEPOSIT -> "Deposit of ${formatCurrency(draft.amount)} to ${draft.to?.label}"
                CashMovementKind.WITHDRAWAL -> "Withdrawal of ${formatCurrency(draft.amount)} from ${draft.from?.label}"
                else -> "Transfer of ${formatCurrency(draft.amount)} from ${draft.from?.label} to ${draft.to?.label}"
            }
            snackbar(
                "$what recorded" +
                    (if (feeSaved) ", fee ${formatCurrency(draft.fee)} added to expenses" else "") +
                    ". Profit unchanged.",
            )
            // The push is requested even when the fee failed, because the movement itself is
            // saved.
            backgroundSyncManager.requestPushNow("money moved")
        }
    }

    /** Saves the transfer fee as an expense paid from the account the
     *  money left. Returns whether the expense saved. */
    private suspend fun saveFee(draft: MoneyMoveDraft, at: Instant): Boolean {
        // Only MPESA and CASH map directly; any other account, or no source account, is recorded
        // as paid by the owner.
        val paidFrom = when (draft.from) {
            MoneyAccount.MPESA -> ExpensePaidFrom.MPESA
            MoneyAccount.CASH -> ExpensePaidFrom.CASH
            else -> ExpensePaidFrom.OWNER
        }
        // The move's reference becomes the expense description, so the fee can be matched to the
        // transfer.
        return saveExpense("Transfer fee", draft.fee, paidFrom, draft.reference, at)
    }

    private suspend fun saveExpense(
        name: String,
        amount: Double,
        paidFrom: ExpensePaidFrom,
        description: String?,
        at: Instant,
    ): Boolean {
        val businessId = state.value.businessId ?: return false
        val userId = state.value.userId ?: return false
        // The amount is narrowed to Float here. The payment method is M_PESA only for an M-Pesa
        // source; cash and owner-paid both map to CASH.
        val expense = ExpenseDomain(
            businessId = businessId,
            name = name,
            id = Uuid.random().toString(),
            description = description.orEmpty(),
            amount = amount.toFloat(),
            paymentMethod = when (paidFrom) {
                ExpensePaidFrom.MPESA -> PaymentMethod.M_PESA
                else -> PaymentMethod.CASH
            },
            expenseDate = at,
            createdBy = userId,
            createdAt = at,
            image = null,
            paidFrom = paidFrom,
        )
        // Only Success counts as saved, and any error is reported to callers as false.
        return expenseLocal.insertExpenseUnsynced(expense) is DataResult.Success
    }

    private fun correctMpesa(action: MovementsAction.CorrectMpesa) {
        // Owner-only, like write-offs.
        if (!state.value.isOwner) {
            snackbar("Only the owner can correct the M-Pesa balance.")
            return
        }
        // With recorded 2000 and actual 1800, diff is -200: it is saved as a 200 expense if
        // shortfallAsCharges is set, otherwise as a 200 adjustment out of M-Pesa. With actual
        // 2100, diff is +100 and always becomes an adjustment into M-Pesa, because the charges
        // option only applies to shortfalls.
        val diff = action.actual - action.recorded
        // Differences under half a cent are treated as matching and nothing is saved.
        if (abs(diff) < 0.005) {
            snackbar("M-Pesa matches at ${formatCurrency(action.actual)}. Nothing to correct.")
            return
        }
        screenModelScope.launch {
            val now = OraClock.now()
            // A shortfall marked as M-Pesa charges is saved as an
            // expense instead of a balance adjustment.
            if (diff < 0.0 && action.shortfallAsCharges) {
                val saved = saveExpense(
                    name = "M-Pesa charges",
                    amount = abs(diff),
                    paidFrom = ExpensePaidFrom.MPESA,
                    description = "From an M-Pesa balance check",
                    at = now,
                )
                if (saved) {
                    snackbar(
                        "${formatCurrency(abs(diff))} saved as M-Pesa charges. " +
                            "M-Pesa now matches at ${formatCurrency(action.actual)}.",
                    )
                    backgroundSyncManager.requestPushNow("mpesa charges")
                } else {
                    // Never advertise a correction that didn't happen.
                    snackbar("Not saved. The M-Pesa charges couldn't be recorded.")
                }
                // Returning here keeps the shortfall from being recorded twice, as both an expense
                // and an adjustment.
                return@launch
            }
            val domain = movement(
                kind = CashMovementKind.ADJUSTMENT,
                amount = abs(diff),
                // Actual above recorded: money enters M-Pesa.
                // Below: money leaves M-Pesa.
                from = if (diff < 0) MoneyAccount.MPESA else null,
                to = if (diff < 0) null else MoneyAccount.MPESA,
                note = "M-Pesa balance check",
                reference = null,
                at = now,
            ) ?: return@launch
            // The adjustment has only one side set, either from M-Pesa or to M-Pesa, and its
            // direction comes from the sign of diff.
            when (val r = cashLocal.saveMovementUnsynced(domain)) {
                is DataResult.Success -> {
                    snackbar(
                        "M-Pesa corrected ${if (diff < 0) "down" else "up"} by " +
                            "${formatCurrency(abs(diff))}. It now matches at " +
                            "${formatCurrency(action.actual)}.",
                    )
                    backgroundSyncManager.requestPushNow("mpesa check")
                }
                is DataResult.Error -> snackbar("M-Pesa not corrected. ${friendlyErrorMessage(r.message)}")
            }
        }
    }

    /**
     * The owner check comes first. A difference under half a cent is then ignored without any
     * snackbar, unlike correctMpesa. A difference of -30 becomes a 30 adjustment out of cash noted
     * as short, and +30 becomes a 30 adjustment into cash noted as over.
     */
    private fun writeOff(difference: Double) {
        // Owner-only.
        if (!state.value.isOwner) {
            snackbar("Only the owner can write off a difference.")
            return
        }
        if (abs(difference) < 0.005) return
        screenModelScope.launch {
            val isShort = difference < 0.0
            val domain = movement(
                kind = CashMovementKind.ADJUSTMENT,
                amount = abs(difference),
                from = if (isShort) MoneyAccount.CASH else null,
                to = if (isShort) null else MoneyAccount.CASH,
                note = if (isShort) "Cash short written off" else "Cash over written off",
                reference = null,
                at = OraClock.now(),
            ) ?: return@launch
            // A push is requested only when the adjustment saved; an error leaves cash unchanged
            // and shows the reason.
            when (val r = cashLocal.saveMovementUnsynced(domain)) {
                is DataResult.Success -> {
                    snackbar(
                        "${formatCurrency(abs(difference))} " +
                            "${if (isShort) "short" else "over"} written off. " +
                            "Cash now matches the last count.",
                    )
                    backgroundSyncManager.requestPushNow("write-off")
                }
                is DataResult.Error ->
                    snackbar("Not written off. ${friendlyErrorMessage(r.message)}")
            }
        }
    }

    /**
     * A missing userId returns silently before the owner check, so a non-owner without a user sees
     * no message. The void itself is carried out by the repository with the acting user's id.
     */
    private fun voidCount(countId: String) {
        val userId = state.value.userId ?: return
        if (!state.value.isOwner) {
            snackbar("Only owners can void a count.")
            return
        }
        screenModelScope.launch {
            when (val r = cashLocal.voidCount(countId, userId)) {
                is DataResult.Success -> {
                    snackbar("Count voided. It no longer counts as a check.")
                    // The void is a local change like the others, so a push is requested to send
                    // it.
                    backgroundSyncManager.requestPushNow("void count")
                }
                is DataResult.Error -> snackbar("Count not voided. ${friendlyErrorMessage(r.message)}")
            }
        }
    }}
