/*
 * Runs the expense screen's actions. onAction sends each ExpenseAction to a handler that writes to
 * the local repositories first and updates ExpenseUiState. When the network monitor reports a
 * connection, the handler then calls the remote repository and marks the row synced or failed.
 * Fetching loads local rows, inserts any recurring instances that are due, and publishes one
 * cached Flow of the business's expenses into state. Money in hand and the approval policy are
 * collected by two long-lived jobs tied to a single business id. User feedback is a one-shot event
 * held in state, which the UI clears by sending ConsumeEvent.
 */
package com.garmenix.project.ui.screens.expense

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.storage.LocalExpenseImageStore
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.services.RecurringExpenseGenerator
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * cashLocal and backgroundSyncManager are internal rather than private, so other code in the same
 * module can reach them directly.
 */
class ExpenseScreenModel(
    private val expenseRepository: ExpenseRepository,
    private val expenseLocalRepository: ExpenseLocalRepository,
    private val networkMonitor: NetworkMonitor,
    private val retryManager: RetryManager,
    private val moneyInHandUseCase: MoneyInHandUseCase,
    internal val cashLocal: CashLocalRepository,
    internal val backgroundSyncManager: BackgroundSyncManager,
    private val expensePolicyLocal: ExpensePolicyLocalRepository,
) : BaseScreenModel<ExpenseUiState, ExpenseAction, ExpenseEvent>() {
    override fun initState() = ExpenseUiState()

    // Observe money in hand and the approval limit flow-based; cancelled and
    // restarted when the business changes.
    private var moneyJob: Job? = null
    private var policyJob: Job? = null
    /**
     * Records which business the two observer jobs currently serve. observeMoneyInHand compares
     * against it to avoid restarting the collectors.
     */
    private var moneyBusinessId: String? = null

    override fun onAction(action: ExpenseAction) {
        when (action) {
            is ExpenseAction.FetchExpenses -> fetchExpenses(action.businessId)

            is ExpenseAction.CreateExpense -> saveTopUpThen(
                action.item, action.topUp, action.item.createdBy,
            ) { createExpense(action.item, action.imageBytes, it) }

            is ExpenseAction.UpdateExpense -> saveTopUpThen(
                action.item, action.topUp, action.userId ?: action.item.createdBy,
            ) { updateExpense(action.item, it) }

            is ExpenseAction.DeleteExpense -> deleteExpense(action.businessId, action.expenseId)
            is ExpenseAction.ObserveMoneyInHand -> observeMoneyInHand(action.businessId, action.userId)
            is ExpenseAction.DecideExpense -> decideExpense(action)
            is ExpenseAction.SaveApprovalLimit -> saveApprovalLimit(action)
            // Clears only the persistent error text. Any pending event is left untouched.
            ExpenseAction.DismissError -> updateState { it.copy(error = null) }
            // Clearing the event after the UI has shown it stops the same snackbar from showing
            // again on the next recomposition.
            ExpenseAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    /** Starts the live money-in-hand and approval-limit observers for a
     * business, and makes sure the user's cash tracking has a start point. */
    private fun observeMoneyInHand(businessId: String, userId: String?) {
        // ensureTrackingStart runs on every call that carries a user id, even when the early
        // return below keeps the existing observers.
        if (userId != null) {
            screenModelScope.launch {
                cashLocal.ensureTrackingStart(businessId, userId)
            }
        }
        // Only moneyJob is checked. If it is still active for the same business, both collectors
        // are kept and nothing is relaunched.
        if (moneyBusinessId == businessId && moneyJob?.isActive == true) return
        // Both jobs are cancelled before relaunching, so collectors from a previous business
        // cannot keep writing its figures or policy into state.
        moneyJob?.cancel()
        policyJob?.cancel()
        moneyBusinessId = businessId
        moneyJob = screenModelScope.launch {
            moneyInHandUseCase.observe(businessId).collect { figures ->
                updateState { it.copy(moneyInHand = figures) }
            }
        }
        policyJob = screenModelScope.launch {
            // A business with no stored policy maps to a default ExpensePolicyDomain(), so the
            // state never holds a null policy.
            expensePolicyLocal.observePolicy(businessId).collect { policy ->
                updateState { it.copy(expensePolicy = policy ?: ExpensePolicyDomain()) }
            }
        }
    }

    /** Approve or reject a staff expense. Saved locally; background push
     * then uploads the decision. */
    private fun decideExpense(action: ExpenseAction.DecideExpense) {
        // One timestamp serves as the decision time written into approvedAt.
        val now = OraClock.now()
        val decided = action.expense.copy(
            approvalStatus = if (action.approve) ExpenseApprovalStatus.APPROVED else ExpenseApprovalStatus.REJECTED,
            approvedBy = action.userId,
            approvedAt = now,
        )
        screenModelScope.launch {
            // The decision is written as an unsynced local change and is not sent to the remote
            // repository here. The push requested below is what uploads it.
            when (val updated = expenseLocalRepository.updateExpenseUnsynced(decided)) {
                is DataResult.Success -> {
                    emitSnackbar(
                        if (action.approve) "\"${decided.name}\" approved. It now counts in money in hand and profit."
                        else "\"${decided.name}\" not approved. It stays out of money in hand and profit."
                    )
                    backgroundSyncManager.requestPushNow("expense decision")
                }
                is DataResult.Error -> handleError("Decision not saved: ${updated.message}")
            }
        }
    }

    /** Save (or lift, with null) the amount over which staff expenses need
     * owner approval. */
    private fun saveApprovalLimit(action: ExpenseAction.SaveApprovalLimit) {
        val businessId = action.businessId
        // A limit of zero or less counts as lifting the limit. For example, 0.0 or -5.0 becomes
        // null, while 250.0 stays 250.0.
        val amount = action.limit?.takeIf { it > 0.0 }
        val policy = ExpensePolicyDomain(
            businessId = businessId,
            approvalLimit = amount,
            updatedBy = action.userId,
            updatedAt = OraClock.now(),
        )
        screenModelScope.launch {
            // The policy row is replaced locally as unsynced, and the snackbar wording depends on
            // whether a limit remains.
            when (val saved = expensePolicyLocal.savePolicyUnsynced(policy)) {
                is DataResult.Success -> {
                    emitSnackbar(
                        if (amount != null) "Staff expenses above ${formatCurrency(amount)} now need your approval."
                        else "Staff expenses no longer need your approval."
                    )
                    backgroundSyncManager.requestPushNow("expense policy")
                }
                is DataResult.Error -> handleError("Approval limit not saved: ${saved.message}")
            }
        }
    }

    // Guards against concurrent duplicate fetches.
    private var isFetchingExpenses = false

    // Guard to prevent concurrent processRecurringExpenses calls
    private var isProcessingRecurringExpenses = false

    // Cache for derived expense flow to prevent recreation on every state update
    private var cachedExpenseFlow: Flow<List<ExpenseDomain>>? = null
    /**
     * Business id of cachedExpenseFlow. fetchExpenses reuses the flow only when this matches the
     * requested business.
     */
    private var cachedExpenseFlowBusinessId: String? = null

    /**
     * Sets the loading flag and clears any error message.
     */
    private fun setLoading(isLoading: Boolean) {
        // Starting any operation through this helper also clears a stale error message.
        updateState { it.copy(isLoading = isLoading, error = null) }
    }

    /**
     * Emits a one-shot snackbar via the unified event pattern.
     */
    private fun emitSnackbar(message: String) {
        // There is a single event slot, so a second snackbar emitted before the UI consumes the
        // first one replaces it.
        updateState { it.copy(event = ExpenseEvent.ShowSnackbar(message)) }
    }

    /**
     * Centralized error handler using event pattern.
     */
    internal fun handleError(message: String) {
        Logger.logError("[ExpenseScreenModel] $message")
        val friendlyMessage = friendlyErrorMessage(message)
        updateState {
            it.copy(
                isLoading = false,
                error = friendlyMessage,
                event = ExpenseEvent.ShowSnackbar(friendlyMessage),
            )
        }
    }

    /** A supplied top-up is saved first, and [save] runs only once that
     * save succeeds. Without a top-up, [save] runs at once with null. */
    private fun saveTopUpThen(
        item: ExpenseDomain,
        topUp: ExpenseTopUp?,
        userId: String,
        save: (String?) -> Unit,
    ) {
        // A top-up of 0.0 or a negative amount is handled like no top-up, and save runs
        // immediately with a null note.
        if (topUp == null || topUp.amount <= 0.0) {
            save(null)
            return
        }
        screenModelScope.launch {
            // The top-up is recorded as a cash movement first; its message arrives as the note
            // appended to the success snackbar. If it fails, save never runs, so the expense is
            // not recorded either.
            saveTopUpThen(item, topUp, userId) { message: String -> save(message) }
        }
    }

    /** Creates the expense locally first, keeping a local copy of the
     * receipt image, then uploads it when online. Failures queue a retry. */
    internal fun createExpense(item: ExpenseDomain, imageBytes: ByteArray? = null, note: String? = null) {
        screenModelScope.launch {
            // Resetting dismissAfterSave to false here stops a flag left over from an earlier save
            // from closing the form too early.
            updateState { it.copy(isLoading = true, dismissAfterSave = false, error = null) }
            try {
                // Keep a local copy of the receipt image.
                val localPath: String? = imageBytes?.let { bytes ->
                    LocalExpenseImageStore.saveExpenseImage(item.businessId, item.id, bytes)
                }

                // pendingImagePath is set only when image bytes were supplied and stored locally.
                // Without an image, the item is inserted unchanged.
                val optimistic = if (localPath != null) item.copy(pendingImagePath = localPath) else item
                when (val local = expenseLocalRepository.insertExpenseUnsynced(optimistic)) {
                    is DataResult.Success -> {
                        // dismissAfterSave = true tells the UI the save succeeded and the form may
                        // close. expenseItemObserved holds the copy that was written.
                        updateState { it.copy(isLoading = false, dismissAfterSave = true, expenseItemObserved = optimistic) }
                        fetchExpenses(optimistic.businessId)
                        // An expense still waiting for approval gets its own message. Otherwise a
                        // note is appended after a period; for example, note "X" gives "\"Fuel\"
                        // added successfully. X".
                        emitSnackbar(
                            if (optimistic.approvalStatus == ExpenseApprovalStatus.PENDING)
                                "\"${optimistic.name}\" sent to the owner for approval. It counts once approved."
                            else "\"${optimistic.name}\" added successfully${note?.let { ". $it" } ?: ""}"
                        )

                        // When offline, the row stays unsynced with its local image path, and
                        // nothing further happens in this call.
                        if (!networkMonitor.isConnected.value) return@launch

                        // The remote create gets the raw image bytes. Its returned image is then
                        // stored on the local row in place of the pending path.
                        when (val created = expenseRepository.create(optimistic, imageBytes)) {
                            is DataResult.Success -> {
                                // Store the remote row as synced with its
                                // uploaded image, then drop the local copy.
                                expenseLocalRepository.insertExpense(
                                    optimistic.copy(image = created.data?.image, pendingImagePath = null)
                                )
                                // The local image file is removed only after the remote create
                                // succeeds. On a sync failure it stays, so the upload can be
                                // retried.
                                if (localPath != null) LocalExpenseImageStore.delete(localPath)
                            }
                            is DataResult.Error -> expenseLocalRepository.markExpenseSyncFailed(optimistic.id, created.message)
                        }
                    }
                    is DataResult.Error -> {
                        // If the local insert fails, a remote create is queued using the original
                        // item and bytes, without the local image path.
                        retryManager.enqueue {
                            expenseRepository.create(item, imageBytes)
                        }
                        handleError(local.message)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that disposing the screen stops this coroutine,
                // instead of it being treated as a save error.
                throw e
            } catch (e: Exception) {
                retryManager.enqueue {
                    expenseRepository.create(item, imageBytes)
                }
                handleError(e.message ?: e.toString())
            }
        }
    }

    /**
     * Process recurring expenses (generate instances) locally.
     * Runs once per fetch to check for due recurring expenses.
     * Generated instances are added to local database and the UI updates automatically via Flow.
     *
     * @param expenses List of all expenses (to find recurring templates)
     */
    private suspend fun processRecurringExpenses(
        expenses: List<ExpenseDomain>
    ) {
        // Prevent concurrent executions
        if (isProcessingRecurringExpenses) return
        // The flag is checked and set with no suspension in between. A second call made while this
        // one is suspended on the repository returns at once.
        isProcessingRecurringExpenses = true

        try {
            // Filter for recurring templates
            val recurringTemplates = expenses.filter {
                // Only rows that have both a frequency and a next occurrence date are treated as
                // templates.
                it.recurrenceFrequency != null && it.nextOccurrenceDate != null
            }

            if (recurringTemplates.isEmpty()) return

            // Generate due occurrences as of today
            val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val result = RecurringExpenseGenerator.generateDueOccurrences(
                recurringTemplates,
                today
            )

            // If nothing is due, no templates are rewritten and no snackbar is shown.
            if (result.newInstances.isEmpty()) return

            // Only add instances that don't already exist (prevent duplicates during concurrent calls)
            val addedInstances = result.newInstances.mapNotNull { instance ->
                val existing = expenseLocalRepository.getExpenseById(instance.id)
                // An instance is kept only when its lookup succeeds and finds no row. A lookup
                // error also skips it, so an instance is never inserted twice.
                if (existing is DataResult.Success && existing.data == null) {
                    instance
                } else {
                    null // Already exists, skip
                }
            }

            addedInstances.forEach { instance ->
                expenseLocalRepository.insertExpenseUnsynced(instance)
            }

            // The generator's updated templates are saved as unsynced changes, whether or not any
            // of their instances were inserted.
            result.updatedTemplates.forEach { updatedTemplate ->
                expenseLocalRepository.updateExpenseUnsynced(updatedTemplate)
            }

            // No snackbar is shown when every generated instance already existed.
            if (addedInstances.isEmpty()) return

            // One new instance is named in the message. Three instances give "3 recurring expenses
            // added".
            val message = if (addedInstances.size == 1) {
                "\"${addedInstances.first().name}\" recurring expense added"
            } else {
                "${addedInstances.size} recurring expenses added"
            }
            emitSnackbar(message)

        } finally {
            // Always reset flag even if exception occurs
            isProcessingRecurringExpenses = false
        }
    }

    /**
     * The expense list itself comes from the observed Flow. This method loads a snapshot only to
     * feed recurring generation, then attaches the Flow to state.
     */
    private fun fetchExpenses(businessId: String) {
        // Skip if already fetching (prevents duplicate concurrent fetches)
        if (isFetchingExpenses) {
            return
        }

        // The flag is set before launching, so a second call arriving before the coroutine starts
        // also returns. The outer finally always clears it.
        isFetchingExpenses = true
        screenModelScope.launch {
            try {
        // Turns loading on and clears any error before the local read.
        setLoading(true)
        try {
            // Load from local database (UI will update automatically via Flow)
            val allExpensesResult = expenseLocalRepository.getExpensesByBusinessId(businessId)
            // A failed local read is handled like an empty list. Recurring generation then does
            // nothing, and no error is shown for the read.
            val allExpenses = when (allExpensesResult) {
                is DataResult.Success -> allExpensesResult.data
                is DataResult.Error -> emptyList()
            }

            // Process recurring expenses
            processRecurringExpenses(allExpenses)

            // Reuse the cached Flow for the same business so it isn't
            // recreated on every state update.
            val derivedFlow = if (cachedExpenseFlow != null && cachedExpenseFlowBusinessId == businessId) {
                // The same Flow instance is reused for the same business, so the UI is not handed
                // a new flow to re-collect on each fetch.
                cachedExpenseFlow!!
            } else {
                // On the first call or after a business change, a new observation is opened and
                // cached with its business id.
                val newFlow = expenseLocalRepository.observeExpensesByBusinessId(businessId)
                cachedExpenseFlow = newFlow
                cachedExpenseFlowBusinessId = businessId
                newFlow
            }

            // The state receives the Flow rather than a list. Rows inserted above, such as
            // recurring instances, reach the UI through it.
            updateState {
                it.copy(
                    expenseList = derivedFlow,
                    isLoading = false
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            updateState { it.copy(isLoading = false) }
        } catch (e: Exception) {
            (e.message ?: e.toString()).let { errorMsg ->
                handleError(errorMsg)
            }
        }
            } finally {
                // Clearing the guard in the outer finally means it is reset even when the inner
                // catches rethrow or an unexpected error escapes.
                isFetchingExpenses = false
            }
        }
    }

    /**
     * The change is saved locally as unsynced, the UI is refreshed, and then, if online, it is
     * pushed to the remote repository and the row is marked synced or failed.
     */
    internal fun updateExpense(item: ExpenseDomain, note: String? = null) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // Update in local DB first → UI updates instantly
                when (val localResult = expenseLocalRepository.updateExpenseUnsynced(item)) {
                    is DataResult.Success -> {
                        updateState { it.copy(isLoading = false) }
                        // Re-fetching runs recurring generation again and makes sure the cached
                        // flow is attached. It returns immediately if a fetch is already running.
                        fetchExpenses(item.businessId)
                        // Pending expenses get the approval wording. Otherwise the optional note
                        // is appended after a period, as in createExpense.
                        emitSnackbar(
                            if (item.approvalStatus == ExpenseApprovalStatus.PENDING)
                                "\"${item.name}\" updated and waiting for the owner's approval."
                            else "\"${item.name}\" updated successfully${note?.let { ". $it" } ?: ""}"
                        )

                        // Offline updates stay unsynced in the local database, and this call ends
                        // after the snackbar.
                        if (!networkMonitor.isConnected.value) return@launch

                        // Sync to remote
                        when (val remoteResult = expenseRepository.update(item)) {
                            is DataResult.Success -> expenseLocalRepository.markExpenseSynced(item.id)
                            is DataResult.Error -> expenseLocalRepository.markExpenseSyncFailed(item.id, remoteResult.message)
                        }
                    }
                    is DataResult.Error -> {
                        // When the local update fails, only the remote update is queued for retry.
                        // The local row keeps its previous values.
                        retryManager.enqueue {
                            expenseRepository.update(item)
                        }
                        handleError(localResult.message)
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so that leaving the screen cancels the work instead of
                // reporting it as an error.
                throw e
            } catch (e: Exception) {
                retryManager.enqueue {
                    expenseRepository.update(item)
                }
                handleError(e.message ?: e.toString())
            }
        }
    }

    /**
     * The expense is first soft-deleted locally so it leaves the list at once. The row is removed
     * for good only after the remote delete succeeds.
     */
    private fun deleteExpense(businessId: String, expenseId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                when (val softDelete = expenseLocalRepository.softDeleteExpense(expenseId)) {
                    is DataResult.Success -> {
                        updateState { it.copy(isLoading = false) }
                        fetchExpenses(businessId)
                        emitSnackbar("Expense deleted successfully")

                        if (!networkMonitor.isConnected.value) return@launch

                        // A failed remote delete leaves the soft-deleted row in place and records
                        // the failure message against it.
                        when (val remoteDelete = expenseRepository.delete(expenseId, businessId)) {
                            is DataResult.Success -> expenseLocalRepository.deleteExpense(expenseId)
                            is DataResult.Error -> expenseLocalRepository.markExpenseSyncFailed(expenseId, remoteDelete.message)
                        }
                    }
                    is DataResult.Error -> handleError(softDelete.message)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                // Errors caught here that have a message are passed to handleError.
                e.message?.let { handleError(it) }
            }
        }
    }
}
