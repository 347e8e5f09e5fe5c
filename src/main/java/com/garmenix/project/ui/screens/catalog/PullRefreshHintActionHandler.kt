/*
 * Returns the screen model's onAction as a function reference, so pull-refresh hint actions go
 * straight to that model.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel

internal fun pullRefreshHintActionHandler(
    screenModel: PullRefreshHintScreenModel,
): (PullRefreshHintAction) -> Unit = screenModel::onAction
