/*
 * Sends a Start action to the pull-refresh hint screen model, tagged with the user id and the
 * dashboard tour screen key.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.onboarding.TourScreen

/** Triggers the dashboard pull-refresh hint using the currently loaded business id when present. */
fun startPullRefreshHint(
  pullRefreshHintScreenModel: PullRefreshHintScreenModel,
  userId: String,
  businessState: State<BusinessUiState>,
) {
  // This call is made even when businessId is null, with an empty string in its place.
  pullRefreshHintScreenModel.onAction(
    PullRefreshHintAction.Start(
      businessId = businessState.value.businessId ?: "",
      userId = userId,
      tourScreenKey = TourScreen.DASHBOARD.key,
    ),
  )
}
