package com.garmenix.project.ui.screens.inventory

import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel

// Exposes onAction as a callback for the pull-to-refresh hint UI.
internal fun PullRefreshHintScreenModel.pullRefreshHintOnAction(): (PullRefreshHintAction) -> Unit =
    { action -> onAction(action) }
