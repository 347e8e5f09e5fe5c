package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.onboarding.TourScreen

// Starts the "pull down to refresh" hint for the inventory screen.
// A missing business id is sent as an empty string.
internal fun startPullRefreshHint(
    pullRefreshHintScreenModel: PullRefreshHintScreenModel,
    userId: String,
    businessState: State<BusinessUiState>
) {
    // The business id is read once, when this runs, so a later change in businessState does not
    // restart the hint for another business.
    pullRefreshHintScreenModel.onAction(
        PullRefreshHintAction.Start(
            businessState.value.businessId ?: "",
            userId,
            TourScreen.INVENTORY.key
        )
    )
}
