/*
 * Runs the referral screen: a coroutine started on creation reads the stored business id once,
 * starts mirroring that business's local record into state, then fetches the referral summary from
 * the remote repository. Refresh actions repeat the fetch with snackbar feedback, and ConsumeEvent
 * clears the one-shot event once the UI has shown it. The init order matters because
 * observeBusiness and loadSummary both depend on businessId being set first.
 */
package com.garmenix.project.ui.screens.profile.referral

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ReferralScreenModel(
    private val preferenceRepository: PreferenceRepository,
    private val businessLocalRepository: BusinessLocalRepository,
    private val referralRepository: ReferralRepository,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<ReferralUiState, ReferralAction, ReferralEvent>() {

    override fun initState(): ReferralUiState = ReferralUiState()

    /**
     * Stays empty until init's first read finishes; while blank, observeBusiness does nothing and
     * loadSummary only clears isLoading.
     */
    private var businessId: String = ""
    private var observeJob: Job? = null

    init {
        screenModelScope.launch {
            // first() takes just the current stored value, so a later change of business id is not
            // followed.
            businessId = preferenceRepository.readBusinessId().first().orEmpty()
            observeBusiness()
            loadSummary(userInitiated = false)
        }
    }

    override fun onAction(action: ReferralAction) {
        when (action) {
            // A Refresh that arrives before init has set businessId only clears isLoading.
            ReferralAction.Refresh -> screenModelScope.launch { loadSummary(userInitiated = true) }
            ReferralAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun observeBusiness() {
        if (businessId.isBlank()) return
        // Cancelling any earlier collector keeps a single job writing businessName and
        // referralCode.
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            businessLocalRepository.observeBusiness(businessId).collect { business ->
                updateState {
                    copy(
                        businessName = business?.name.orEmpty(),
                        referralCode = business?.referralCode,
                    )
                }
            }
        }
    }

    private suspend fun loadSummary(userInitiated: Boolean) {
        if (businessId.isBlank()) {
            updateState { copy(isLoading = false) }
            return
        }

        // Reads only the connectivity value at this moment; an automatic load keeps any pending
        // event, while a user refresh replaces it with the offline snackbar.
        if (!networkMonitor.isConnected.value) {
            updateState {
                copy(
                    isLoading = false,
                    isOffline = true,
                    event = if (userInitiated) {
                        ReferralEvent.ShowSnackbar(message = "You're offline — connect to see your referrals")
                    } else event,
                )
            }
            return
        }

        updateState { copy(isLoading = true, isOffline = false) }

        // summary is kept as it was on error, so stale data can show alongside loadError.
        when (val result = referralRepository.fetchSummary(businessId)) {
            is DataResult.Success -> updateState {
                copy(
                    isLoading = false,
                    summary = result.data,
                    loadError = null,
                    event = if (userInitiated) {
                        ReferralEvent.ShowSnackbar(message = "Referrals updated")
                    } else event,
                )
            }

            is DataResult.Error -> {
                // Unlike success and offline, an error always raises a snackbar, even on the
                // automatic first load.
                val friendly = friendlyErrorMessage(result.message)
                updateState {
                    copy(
                        isLoading = false,
                        loadError = friendly,
                        event = ReferralEvent.ShowSnackbar(
                            message = "Couldn't load your referrals. $friendly",
                        ),
                    )
                }
            }
        }
    }
}
