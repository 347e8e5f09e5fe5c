package com.garmenix.project.ui.screens.orders

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.onboarding.TourScreen

/** Starts the pull-to-refresh hint for the orders screen. */
internal fun startOrdersPullRefreshHint(
    pullRefreshHintScreenModel: PullRefreshHintScreenModel,
    userId: String,
    businessState: State<BusinessUiState>,
) {
    // Falls back to an empty business id while none is known.
    pullRefreshHintScreenModel.onAction(
        PullRefreshHintAction.Start(
            businessState.value.businessId.orEmpty(),
            userId,
            TourScreen.ORDERS.key,
        ),
    )
}
