package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.onboarding.TourScreen

/**
 * Side-effect coroutine for the pull-refresh-hint-start `LaunchedEffect`:
 * kicks off the pull-refresh tour flow with a nullable business id defaulted
 * to an empty string when unresolved, alongside the user id and the
 * CATALOG screen's tour key.
 */
internal suspend fun pullRefreshHintStartEffect(
    pullRefreshHintScreenModel: PullRefreshHintScreenModel,
    resolvedBusinessId: String?,
    userId: String,
) {
    // An unresolved business id is sent as an empty string rather than skipping the start. The
    // tour key is always CATALOG, whatever the ids.
    pullRefreshHintScreenModel.onAction(
        PullRefreshHintAction.Start(
            businessId = resolvedBusinessId.orEmpty(),
            userId = userId,
            tourScreenKey = TourScreen.CATALOG.key,
        ),
    )
}
