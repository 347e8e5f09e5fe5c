package com.garmenix.project.ui.screens.dashboard.whatsnew

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.FeatureTipUseCase
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

/**
 * Owns the "what's new" decision for the dashboard: the [WhatsNewUiState] carries both the
 * unseen updates and the single optional tip, so the UI just renders the state and sends
 * [WhatsNewAction]s.
 *
 * [check] runs at most once per screen-model lifetime, gated by [WhatsNewUiState.hasChecked],
 * which is claimed synchronously before the lookup is launched. Unseen updates take priority;
 * only when there are none is the next feature tip looked up.
 */
class WhatsNewScreenModel(
    private val whatsNewRepository: WhatsNewRepository,
    private val featureTipUseCase: FeatureTipUseCase,
) : BaseScreenModel<WhatsNewUiState, WhatsNewAction, WhatsNewEvent>() {
    override fun initState(): WhatsNewUiState = WhatsNewUiState()

    override fun onAction(action: WhatsNewAction) {
        when (action) {
            is WhatsNewAction.Check -> check(action.business, action.status)
            WhatsNewAction.DismissUpdates -> markUpdatesSeen(null)
            WhatsNewAction.SeeAllUpdates -> markUpdatesSeen(WhatsNewEvent.OpenChangelog)
            WhatsNewAction.DismissTip -> retireTip(null)
            // The event is built from the current tip here, since retireTip clears it before
            // anything else.
            WhatsNewAction.OpenTip -> retireTip(state.value.tip?.let { WhatsNewEvent.OpenFeature(it.action) })
            WhatsNewAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun check(
        business: BusinessDomain,
        status: SubscriptionStatus,
    ) {
        // Skip when already checked or when the business has no id yet.
        if (state.value.hasChecked || business.businessId.isBlank()) return
        // Claimed before launching, so a second Check during the suspended lookup returns early. A
        // blank id returns before this line, leaving a later Check free to run.
        updateState { copy(hasChecked = true) }
        screenModelScope.launch {
            val updates = whatsNewRepository.getUnseenUpdates()
            if (updates.isNotEmpty()) {
                updateState { copy(updates = updates) }
                // Returning here skips the tip lookup, so updates and a tip never show together.
                return@launch
            }
            val tip = featureTipUseCase.nextTip(business, status, OraClock.now().toEpochMilliseconds())
            updateState { copy(tip = tip) }
        }
    }

    private fun markUpdatesSeen(event: WhatsNewEvent?) {
        // Read before the state is cleared below; otherwise the repository would be handed the
        // emptied list.
        val updates = state.value.updates
        updateState { copy(updates = emptyList(), event = event) }
        screenModelScope.launch {
            whatsNewRepository.markUpdatesSeen(updates)
        }
    }

    private fun retireTip(event: WhatsNewEvent?) {
        // Captured before clearing for the same reason. With no tip, nothing is cleared, marked or
        // emitted.
        val tip = state.value.tip ?: return
        updateState { copy(tip = null, event = event) }
        screenModelScope.launch {
            whatsNewRepository.markTipShown(tip.id, OraClock.now().toEpochMilliseconds())
        }
    }
}
