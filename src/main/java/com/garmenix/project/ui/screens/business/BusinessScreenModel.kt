/*
 * Holds the business UI state and changes it in response to actions: onAction launches work on a
 * scope owned by the model, and the helpers read stored preferences and local and remote
 * businesses, then write results back through updateState. observeBusiness keeps a single
 * observation job for the selected business. Its failures, and failed list fetches, go to
 * markConnectionIssue, which runs one reconnect loop that waits for the network and replays
 * retryActiveBusinessLoad along RECONNECT_BACKOFF_MS. Creating and updating return early when
 * requireOnlineForSensitiveWrite returns false. Otherwise they write through the mutation use
 * case, then mirror the result in the local store and in state, and some failures are queued on
 * retryManager. Switching rewrites the status of every business, stores the choice, and launches
 * activation, observation and membership sync without waiting for them.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.BusinessEmailVerificationRepository
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

private const val TAG = "BusinessScreenModel"

// ── Reconnect backoff schedule ─────────────────────────────────────
internal val RECONNECT_BACKOFF_MS = listOf(5_000L, 10_000L, 20_000L, 40_000L, 60_000L)

/**
 * Businesses of the signed-in user: the list, the active business and its observation, creation,
 * editing and switching.
 */
class BusinessScreenModel(
    internal val businessLocal: BusinessLocalRepository,
    internal val businessRepository: BusinessRepository,
    internal val preferenceRepository: PreferenceRepository,
    internal val authenticationRepository: AuthenticationRepository,
    internal val businessFetchGateway: BusinessFetchGateway,
    internal val mutationUseCase: BusinessMutationUseCase,
    private val defaultServiceSeeder: BusinessDefaultServiceSeeder,
    private val referralRepository: ReferralRepository,
    private val emailVerificationRepository: BusinessEmailVerificationRepository,
    private val mpesaRepository: MpesaRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<BusinessUiState, BusinessAction, BusinessEvent>() {
    /**
     * One model serves every screen (a single in registerUiBindings), so its coroutines outlive any
     * one screen; Voyager's screenModelScope would end with the first screen that held the model.
     */
    val screenModelScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate)


    // Holds the single business observation. observeBusiness cancels it before launching a new
    // one, so only the latest id is collected, and ResetState cancels it.
    private var observeJob: Job? = null
    // Holds the one reconnect loop. markConnectionIssue starts a new loop only when this is null
    // or no longer active, so repeated failures do not stack loops.
    private var reconnectJob: Job? = null

    /** The active business as the state currently holds it; may emit null. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val activeBusinessFlow: Flow<BusinessDomain?> =
        state.flatMapLatest(BusinessScreenModelActiveBusinessFlow())

    override fun initState(): BusinessUiState = BusinessUiState()

    init {
        // Restores the stored business as soon as the model exists.
        screenModelScope.launch {
            val savedBusinessId = preferenceRepository.readBusinessId().first()
            // Skips a missing or blank id. It also skips when a business is already selected, for
            // example one chosen by an action that ran before this read finished.
            if (!savedBusinessId.isNullOrBlank() && state.value.businessId == null) observeBusiness(savedBusinessId)
        }
    }

    override fun onAction(action: BusinessAction) {
        when (action) {
            // Clears event once the UI reports it handled, so later state emissions no longer
            // carry it.
            BusinessAction.ConsumeEvent -> updateState { it.copy(event = null) }
            is BusinessAction.InitializeFromPreferences -> screenModelScope.launch {
                initializeFromPreferences(action.signedInUserId)
            }
            is BusinessAction.SelectBusinessFromList -> screenModelScope.launch {
                observeBusiness(action.businessId)
            }
            BusinessAction.RetryActiveBusinessLoad -> screenModelScope.launch { retryActiveBusinessLoad() }
            is BusinessAction.ToggleShowAddBusiness -> updateState { it.copy(showAddBusiness = action.show) }
            BusinessAction.DismissNewBusinessSwitchPrompt -> updateState { it.copy(newlyCreatedBusiness = null) }
            is BusinessAction.ToggleShowDeleteBusinessDialog ->
                updateState { it.copy(showDeleteBusinessDialog = action.show) }
            is BusinessAction.ToggleEditBusiness -> updateState {
                // businessToBeEdited is kept only while editing. Turning edit off drops it, even
                // if a business is passed.
                it.copy(
                    editingBusiness = action.edit,
                    businessToBeEdited = if (action.edit) action.business else null,
                )
            }
            is BusinessAction.ObserveActiveFilter -> updateState { it.copy(selectedFilter = action.value) }
            is BusinessAction.CreateBusiness -> screenModelScope.launch {
                createBusiness(action.business, action.onBusinessCreated, action.referralCode)
            }
            is BusinessAction.CheckReferralCode -> checkReferralCode(action.code)
            BusinessAction.ClearReferralCodeCheck ->
                updateState { it.copy(referralCodeCheck = null, isCheckingReferralCode = false) }
            is BusinessAction.ObserveBusiness -> screenModelScope.launch { observeBusiness(action.businessId) }
            // Both jobs are cancelled before the reset, so a late emission or a reconnect retry
            // cannot write the old business back into the fresh state.
            BusinessAction.ResetState -> {
                observeJob?.cancel()
                reconnectJob?.cancel()
                updateState { BusinessUiState() }
            }
            is BusinessAction.GetAllBusinesses ->
                screenModelScope.launch(block = BusinessScreenModelGetAllBusinesses(action.ownerId, this))
            BusinessAction.ResetBusinessFetchRetryCount -> updateState { it.copy(businessFetchRetryCount = 0) }
            is BusinessAction.UpdateBusiness -> screenModelScope.launch { updateBusiness(action.business) }
            is BusinessAction.ResendEmailVerification -> resendEmailVerification(action.business)
            BusinessAction.ClearVerificationToast ->
                updateState { it.copy(verificationToastMessage = null, verificationToastIsError = false) }
            BusinessAction.ClearError -> updateState { it.copy(errorMessage = null) }
            is BusinessAction.HandleSwitchingActiveBusiness -> screenModelScope.launch {
                BusinessScreenModelSwitchActiveBusiness(this@BusinessScreenModel, action.business, action.onSwitchComplete)()
            }
            is BusinessAction.SaveMpesaCredentials -> screenModelScope.launch {
                saveMpesaCredentials(action.businessId, action.passkey, action.consumerKey, action.consumerSecret)
            }
            is BusinessAction.RequestMpesaGoLive -> screenModelScope.launch {
                // Only a failed Result reaches handleError. A success leaves state untouched.
                requestMpesaGoLive(action.businessId).exceptionOrNull()?.let {
                    handleError("Couldn't request M-Pesa go-live: ${it.message}")
                }
            }
        }
    }

    internal fun setLoading(loading: Boolean) {
        updateState { it.copy(isLoading = loading) }
    }

    // Logs, shows the message and always clears isLoading, so any caller that set loading is
    // released on failure.
    internal fun handleError(message: String) {
        Logger.log("$TAG: $message", TAG)
        updateState { it.copy(errorMessage = message, isLoading = false) }
    }

    // Unlike init, this observes the stored id whenever it differs from the current selection. It
    // then fetches the list only while no earlier fetch has set businessesFetched.
    private suspend fun initializeFromPreferences(signedInUserId: String) {
        val savedBusinessId = preferenceRepository.readBusinessId().first()
        if (!savedBusinessId.isNullOrBlank() && state.value.businessId != savedBusinessId) {
            observeBusiness(savedBusinessId)
        }
        if (!state.value.businessesFetched) fetchAllBusinesses(signedInUserId)
    }

    /** Waits until the stored business has been restored or the business list has been fetched. */
    suspend fun restoreBusinessSession() {
        // Suspends until loading has stopped and either a business is selected or the list fetch
        // has completed. It returns at once if that already holds, and keeps waiting while neither
        // does.
        state.first { !it.isLoading && (it.businessId != null || it.businessesFetched) }
    }

    /** Re-opens the stored selection when it is one of the known businesses, and waits for it. */
    suspend fun loadBusinessSelection() {
        val savedBusinessId = preferenceRepository.readBusinessId().first()
        if (savedBusinessId.isNullOrBlank()) return
        // A stored id that is missing from the loaded list is ignored here and left in
        // preferences.
        if (state.value.businesses.none { it.businessId == savedBusinessId }) return
        observeBusiness(savedBusinessId)
        // observeBusiness has just set isLoading, so this waits for a selection or for loading to
        // end. It returns at once if a business was already selected.
        state.first { it.businessId != null || !it.isLoading }
    }

    /** Adds the signed-in user's membership in this business, taken from the known copy. */
    internal suspend fun withMembershipContext(business: BusinessDomain): BusinessDomain {
        // Prefers the in-memory list and falls back to the gateway lookup. known may still be
        // null, and then only the fields of business and the owner check count.
        val known = state.value.businesses.firstOrNull { it.businessId == business.businessId }
            ?: businessFetchGateway.getBusinessById(business.businessId)
        val userId = authenticationRepository.getCurrentUserId()
        // Fields already set on business win. isOwnerMembership is true if any source says so; for
        // example, a business whose ownerId equals the current user id counts as owned even with
        // no known copy.
        return business.copy(
            membershipRoleId = business.membershipRoleId ?: known?.membershipRoleId,
            membershipRoleName = business.membershipRoleName ?: known?.membershipRoleName,
            isOwnerMembership = business.isOwnerMembership ||
                known?.isOwnerMembership == true ||
                (userId != null && userId == business.ownerId),
        )
    }

    // The business id and the inventory id are removed together, matching
    // handleSwitchingActiveBusiness, which saves them together.
    internal suspend fun clearInvalidBusinessPreferences() {
        preferenceRepository.deleteBusinessId()
        preferenceRepository.deleteInventoryId()
    }

    internal suspend fun fetchAllBusinesses(ownerId: String?) {
        // A null or blank owner id is reported as an error without touching loading or the retry
        // count.
        if (ownerId.isNullOrBlank()) {
            handleError("No signed-in user to load businesses for.")
            return
        }
        setLoading(true)
        try {
            // Local businesses are shown before the network answers. An empty local result leaves
            // the current list unchanged.
            val local = businessFetchGateway.getLocalBusinessesByOwner(ownerId).map { withMembershipContext(it) }
            if (local.isNotEmpty()) updateState { it.copy(businesses = local) }

            when (val remote = businessFetchGateway.fetchRemoteBusinesses(ownerId)) {
                is DataResult.Success -> {
                    var businesses = remote.data.map { withMembershipContext(it) }
                    // An empty remote list triggers the staff lookup, which yields at most one
                    // business.
                    if (businesses.isEmpty()) businesses = resolveStaffBusinesses(ownerId)
                    updateState {
                        // businessFetchRetryCount counts consecutive fetches that end with no
                        // businesses. For example, two empty results make it 2, and any non-empty
                        // result resets it to 0.
                        it.copy(
                            businesses = businesses,
                            businessesFetched = true,
                            connectionIssue = false,
                            businessFetchRetryCount = if (businesses.isEmpty()) it.businessFetchRetryCount + 1 else 0,
                            isLoading = false,
                        )
                    }
                }
                is DataResult.Error -> {
                    Logger.log("$TAG: remote business fetch failed: ${remote.message}", TAG)
                    updateState {
                        // On error the list counts as fetched only when local businesses were
                        // found, so restoreBusinessSession can finish with cached data.
                        it.copy(
                            businessesFetched = local.isNotEmpty(),
                            businessFetchRetryCount = it.businessFetchRetryCount + 1,
                            isLoading = false,
                        )
                    }
                    // A connectivity failure, or a monitor reporting offline, starts the reconnect
                    // loop instead of showing an error. Any other failure is shown only when there
                    // was no local data to fall back on.
                    if (isConnectivityError(remote.message) || !networkMonitor.isConnected.value) {
                        markConnectionIssue()
                    } else if (local.isEmpty()) {
                        handleError(remote.message)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown first. Otherwise the generic branch below would catch it
            // and mark a connection issue for a cancelled load.
            throw e
        } catch (e: Exception) {
            Logger.logError("$TAG: fetchAllBusinesses failed ownerId=$ownerId", e)
            // Any other exception counts as a failed attempt and is treated as a connection issue,
            // which schedules the reconnect retries.
            updateState { it.copy(businessFetchRetryCount = it.businessFetchRetryCount + 1, isLoading = false) }
            markConnectionIssue()
        }
    }

    /** A staff member owns no business: find the one their user row belongs to. */
    private suspend fun resolveStaffBusinesses(ownerId: String): List<BusinessDomain> {
        // staffResolutionStatus goes to RESOLVING, then to FAILED when no business is found or to
        // IDLE when one is.
        updateState { it.copy(staffResolutionStatus = StaffResolutionStatus.RESOLVING) }
        // Falls back to the owner id when no auth user id is available.
        val authUserId = authenticationRepository.getCurrentUserId() ?: ownerId
        val row = businessFetchGateway.resolveStaffUserRow(authUserId)
        // Lookup order: first the local getBusinessById, then the remote getBusinessUsers, whose
        // result is cached with insertBusiness. A remote error yields null, and so does a missing
        // staff row.
        val business = row?.let { staffRow ->
            businessFetchGateway.getBusinessById(staffRow.businessId)
                ?: when (val remote = businessRepository.getBusinessUsers(staffRow.businessId)) {
                    is DataResult.Success -> remote.data.also { businessLocal.insertBusiness(it) }
                    is DataResult.Error -> null
                }
        }
        updateState {
            it.copy(staffResolutionStatus = if (business == null) StaffResolutionStatus.FAILED else StaffResolutionStatus.IDLE)
        }
        // The staff row's roleId fills membershipRoleId only when the business has none. A
        // business exists only when row was found.
        return listOfNotNull(business?.let { withMembershipContext(it.copy(membershipRoleId = it.membershipRoleId ?: row.roleId)) })
    }

    internal suspend fun observeBusiness(businessId: String) {
        if (businessId.isBlank()) return
        // Cancelling before launching means switching quickly never leaves two collectors writing
        // state for different ids.
        observeJob?.cancel()
        setLoading(true)
        observeJob = screenModelScope.launch {
            // The flag starts true and is handed to the collector together with the launched scope
            // and the id. The catch below reads it to decide whether loading still needs clearing.
            val firstEmission = Ref.BooleanRef().apply { element = true }
            val collector = BusinessScreenModelObserveCollector(this@BusinessScreenModel, this, firstEmission, businessId)
            // The local copy shows at once, so an offline start still opens the business.
            businessFetchGateway.getBusinessById(businessId)?.let { collector.emit(it) }
            try {
                // The remote stream goes to the same collector that received the local copy.
                businessRepository.observeBusiness(businessId).collect(collector)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.logError("$TAG: observeBusiness failed businessId=$businessId", e)
                if (firstEmission.element) setLoading(false)
                // After a stream failure the reconnect loop starts and the observation is also
                // queued on retryManager, so both can re-open it.
                markConnectionIssue()
                retryManager.enqueue(action = BusinessScreenModelObserveBusinessAction(this@BusinessScreenModel, businessId))
            }
        }
    }

    private suspend fun retryActiveBusinessLoad() {
        updateState { it.copy(errorMessage = null) }
        // The in-memory selection wins over the stored id.
        val businessId = state.value.businessId ?: preferenceRepository.readBusinessId().first()
        val userId = authenticationRepository.getCurrentUserId()
        // Each step is skipped when its id is missing. The list is reloaded before the business is
        // re-observed.
        if (!userId.isNullOrBlank()) fetchAllBusinesses(userId)
        if (!businessId.isNullOrBlank()) observeBusiness(businessId)
    }

    /** Flags the connection issue and retries the load on the backoff schedule once online again. */
    internal fun markConnectionIssue() {
        // The flag is set on every call, but only one loop runs. A call while the loop is active
        // just sets the flag.
        updateState { it.copy(connectionIssue = true, isLoading = false) }
        if (reconnectJob?.isActive == true) return
        reconnectJob = screenModelScope.launch {
            // Each attempt waits for connectivity and then its delay. For example, the third
            // attempt waits until online, then 20 seconds. There are at most five attempts, and
            // after the 60-second step the loop ends with connectionIssue left as the last attempt
            // set it.
            for (backoff in RECONNECT_BACKOFF_MS) {
                networkMonitor.isConnected.first(BusinessScreenModelIsOnline())
                delay(backoff)
                // If something else cleared the issue during the wait, the loop stops without
                // retrying.
                if (!state.value.connectionIssue) return@launch
                // A failing retry calls markConnectionIssue, which finds this job active, sets the
                // flag and starts nothing new. The check below then sees the flag and moves to the
                // next backoff.
                updateState { it.copy(connectionIssue = false) }
                retryActiveBusinessLoad()
                if (!state.value.connectionIssue) return@launch
            }
        }
    }

    internal suspend fun createBusiness(
        businessToCreate: BusinessDomain,
        onBusinessCreated: (suspend () -> Unit)?,
        referralCode: String?,
    ) {
        // When requireOnlineForSensitiveWrite returns false, nothing is sent or queued. The
        // handler built from this model is passed in for that case.
        if (!requireOnlineForSensitiveWrite(
                networkMonitor,
                "Creating a business",
                BusinessScreenModelCreateBusinessErrorHandler(this),
            )
        ) return
        setLoading(true)
        try {
            when (val result = mutationUseCase.createRemote(businessToCreate)) {
                is DataResult.Success -> {
                    // On success the created business is enriched, cached locally and seeded with
                    // defaults. A trimmed, non-blank referral code is then applied, all before
                    // state changes.
                    val created = withMembershipContext(result.data)
                    businessLocal.insertBusiness(created)
                    defaultServiceSeeder.seedDefaults(created.businessId)
                    referralCode?.takeIf { it.isNotBlank() }?.let {
                        referralRepository.applyCode(created.businessId, it.trim())
                    }
                    updateState {
                        // Dropping any entry with the same id before appending keeps the list free
                        // of duplicates, for example when a fetch already added the new business.
                        it.copy(
                            businesses = it.businesses.filterNot { b -> b.businessId == created.businessId } + created,
                            newlyCreatedBusiness = created,
                            showAddBusiness = false,
                            isLoading = false,
                            errorMessage = null,
                        )
                    }
                    // The callback runs only on success, after state has been updated.
                    onBusinessCreated?.invoke()
                }
                is DataResult.Error -> handleError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only an exception queues a retry; a DataResult.Error is shown and dropped. A null
            // callback becomes a no-op and a null referral code an empty string in the queued
            // action.
            retryManager.enqueue(
                action = BusinessScreenModelCreateBusinessAction(
                    this,
                    businessToCreate,
                    onBusinessCreated ?: {},
                    referralCode.orEmpty(),
                ),
            )
            handleError("Failed to create business: ${e.message}")
        }
    }

    internal suspend fun updateBusiness(businessToUpdate: BusinessDomain) {
        if (!requireOnlineForSensitiveWrite(
                networkMonitor,
                "Updating the business",
                BusinessScreenModelUpdateBusinessErrorHandler(this),
            )
        ) return
        setLoading(true)
        try {
            when (val result = mutationUseCase.updateRemote(businessToUpdate)) {
                is DataResult.Success -> {
                    // The local row and the list entry are replaced with the submitted object,
                    // because updateRemote returns only a Boolean, not a server copy.
                    businessLocal.updateBusiness(businessToUpdate)
                    updateState {
                        it.copy(
                            businesses = it.businesses.map { b ->
                                if (b.businessId == businessToUpdate.businessId) businessToUpdate else b
                            },
                            editingBusiness = false,
                            businessToBeEdited = null,
                            isLoading = false,
                        )
                    }
                }
                is DataResult.Error -> {
                    // Unlike creation, an update error is both queued for retry and shown. An
                    // exception is queued through a different action type.
                    retryManager.enqueue(action = BusinessScreenModelUpdateBusinessAction(this, businessToUpdate))
                    handleError(result.message)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            retryManager.enqueue(action = BusinessScreenModelUpdateBusinessAlternateAction(this, businessToUpdate))
            handleError("Failed to update business: ${e.message}")
        }
    }

    /**
     * Marks [business] active and the others inactive, persists the choice and observes it.
     * [onSwitchComplete] runs once the selection is stored.
     */
    internal suspend fun handleSwitchingActiveBusiness(business: BusinessDomain, onSwitchComplete: () -> Unit) {
        // businessSwitchInProgress stays true for the whole call, and the finally clears it even
        // when a step throws.
        updateState { it.copy(businessSwitchInProgress = true) }
        try {
            // Captured before any writes and handed to the membership sync.
            val previousUserId = authenticationRepository.getCurrentUserId()
            val updatedBusinesses = state.value.businesses.map {
                // Every listed business gets a status. For example, with A, B and C and B chosen,
                // B becomes Active and A and C become InActive.
                it.copy(
                    businessStatus = if (it.businessId == business.businessId) BusinessStatus.Active else BusinessStatus.InActive,
                )
            }
            val selected = business.copy(businessStatus = BusinessStatus.Active)
            // State changes first, then each business is written locally, then the ids are stored.
            updateState { it.copy(businesses = updatedBusinesses, businessId = selected.businessId) }
            updatedBusinesses.forEach { businessLocal.updateBusiness(it) }
            preferenceRepository.saveBusinessId(selected.businessId)
            // The inventory id is saved only when the selected business has one; otherwise the
            // previously stored inventory id stays.
            selected.inventoryId?.let { preferenceRepository.saveInventoryId(it) }
            // These three coroutines are not awaited, so onSwitchComplete can run before any of
            // them finishes. All other businesses are InActive here, so the activation use case
            // writes every one.
            screenModelScope.launch(block = BusinessScreenModelActivateBusiness(this, updatedBusinesses, selected))
            screenModelScope.launch(block = BusinessScreenModelObserveSelectedBusiness(this, selected))
            screenModelScope.launch(block = BusinessScreenModelSyncOwnerMemberships(this, previousUserId, selected))
            onSwitchComplete()
        } finally {
            updateState { it.copy(businessSwitchInProgress = false) }
        }
    }

    private fun checkReferralCode(code: String) {
        // Blank codes are ignored without clearing a previous check.
        if (code.isBlank()) return
        screenModelScope.launch {
            // The old result is cleared while isCheckingReferralCode is true, so it is not shown
            // beside the new check.
            updateState { it.copy(referralCodeCheck = null, isCheckingReferralCode = true) }
            val check = referralRepository.checkCode(code.trim())
            updateState { it.copy(isCheckingReferralCode = false, referralCodeCheck = check) }
        }
    }

    private fun resendEmailVerification(business: BusinessDomain) {
        screenModelScope.launch {
            val result = emailVerificationRepository.sendVerification(business)
            updateState {
                // The Result decides the text. Either way the message becomes a toast, with
                // verificationToastIsError set on failure. A null contactEmail leaves the address
                // empty in the text.
                it.copy(
                    verificationToastMessage = if (result.isSuccess) {
                        "Verification email sent to ${business.contactEmail.orEmpty()}"
                    } else {
                        "Couldn't send the verification email: ${result.exceptionOrNull()?.message.orEmpty()}"
                    },
                    verificationToastIsError = result.isFailure,
                )
            }
        }
    }

    suspend fun saveMpesaCredentials(
        businessId: String,
        passkey: String?,
        consumerKey: String?,
        consumerSecret: String?,
    ): Result<Unit> {
        // Null credentials are sent as empty strings.
        val result = mpesaRepository.saveCredentials(
            businessId,
            passkey.orEmpty(),
            consumerKey.orEmpty(),
            consumerSecret.orEmpty(),
        )
        // A failure is both shown and returned, so callers can also react to the Result.
        result.exceptionOrNull()?.let { handleError("Couldn't save M-Pesa credentials: ${it.message}") }
        return result
    }

    // Unlike saveMpesaCredentials, this reports nothing itself; the RequestMpesaGoLive action
    // shows the error.
    suspend fun requestMpesaGoLive(businessId: String): Result<Unit> = mpesaRepository.requestGoLive(businessId)
}
