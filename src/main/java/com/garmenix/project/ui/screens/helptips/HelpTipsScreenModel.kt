/*
 * Keeps the help-tips settings screen in step with per-user onboarding preferences and a remote
 * tip-state store. Load records the user id, renders the local tour flags, pulls remote state once
 * and then renders again. The enable, replay and reset actions each write local preferences,
 * re-render, push all tour keys in a separate coroutine and then set a snackbar event in state.
 * Those three actions need Load to have run first, since they read the user id from state.
 */
package com.garmenix.project.ui.screens.helptips

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class HelpTipsScreenModel(
    private val onboardingPreferenceManager: OnboardingPreferenceManager,
    private val tipStateRepository: TipStateRepository
) : BaseScreenModel<HelpTipsUiState, HelpTipsAction, HelpTipsEvent>() {

    override fun initState() = HelpTipsUiState()

    override fun onAction(action: HelpTipsAction) {
        when (action) {
            is HelpTipsAction.Load -> load(action.userId)
            is HelpTipsAction.SetTipsEnabled -> setTipsEnabled(action.enabled)
            is HelpTipsAction.Replay -> replay(action.screen)
            HelpTipsAction.ResetAll -> resetAll()
            // The snackbar event stays in state until the UI sends this action to clear it.
            HelpTipsAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun load(userId: String) {
        updateState { copy(userId = userId) }
        // Show the local state first, pull the server state once, then show it again.
        screenModelScope.launch {
            refresh(userId)
            tipStateRepository.pullOnce(userId, TourScreen.keys)
            refresh(userId)
        }
    }

    /**
     * Runs in its own coroutine, so the caller posts its snackbar without waiting for the push to
     * finish.
     */
    private fun pushInBackground(userId: String) {
        screenModelScope.launch {
            tipStateRepository.push(userId, TourScreen.keys)
        }
    }

    /**
     * Builds one status per TourScreen entry, in declaration order, and clears isLoading. Because
     * of this, the first call in load ends the loading state before the pull starts.
     */
    private suspend fun refresh(userId: String) {
        val statuses = TourScreen.entries.map { screen ->
            HelpTipsScreenStatus(screen, onboardingPreferenceManager.hasSeenTour(screen.key, userId))
        }
        val enabled = onboardingPreferenceManager.areTipsEnabled(userId)
        updateState { copy(isLoading = false, screens = statuses, tipsEnabled = enabled) }
    }

    private fun setTipsEnabled(enabled: Boolean) {
        // If no earlier Load has set a user id, the action is silently dropped.
        val userId = state.value.userId ?: return
        screenModelScope.launch {
            onboardingPreferenceManager.setTipsEnabled(userId, enabled)
            refresh(userId)
            pushInBackground(userId)
            val message = if (enabled) "Screen tips turned on" else "Screen tips turned off"
            updateState { copy(event = HelpTipsEvent.ShowSnackbar(message)) }
        }
    }

    private fun replay(screen: TourScreen) {
        val userId = state.value.userId ?: return
        screenModelScope.launch {
            onboardingPreferenceManager.resetTour(screen.key, userId)
            // Turn tips back on so the replayed tip is shown.
            onboardingPreferenceManager.setTipsEnabled(userId, true)
            // Refresh runs after both writes, so the list shows the cleared flag and the
            // re-enabled tips together.
            refresh(userId)
            pushInBackground(userId)
            updateState {
                copy(event = HelpTipsEvent.ShowSnackbar("${screen.title} tips will show next time you open ${screen.title}"))
            }
        }
    }

    private fun resetAll() {
        val userId = state.value.userId ?: return
        screenModelScope.launch {
            onboardingPreferenceManager.resetAllTours(userId)
            refresh(userId)
            pushInBackground(userId)
            updateState { copy(event = HelpTipsEvent.ShowSnackbar("All screen tips will show again")) }
        }
    }
}
