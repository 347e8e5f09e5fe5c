package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewAction
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionUiState
import kotlinx.coroutines.CoroutineScope

/** Demande la vérification des nouveautés dès que l'entreprise est connue et l'abonnement chargé. */
private class WhatsNewCheck(
    private val businessDetails: BusinessDomain,
    private val whatsNewScreenModel: WhatsNewScreenModel,
    private val subscriptionUiStateDelegate: State<SubscriptionUiState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipped when the business id is empty or whitespace, or the subscription state has not
        // loaded yet. Nothing is retried here, so a later invocation is needed once either
        // condition changes.
        if (businessDetails.businessId.isNotBlank() && subscriptionUiStateDelegate.value.hasLoaded) {
            // The status is read from the State at send time, so the check uses the subscription
            // status current when both conditions first hold.
            whatsNewScreenModel.onAction(WhatsNewAction.Check(businessDetails, subscriptionUiStateDelegate.value.status))
        }
    }
}
